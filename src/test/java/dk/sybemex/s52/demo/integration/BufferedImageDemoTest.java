/*
 * Builds BufferedImageDemo's S52ImageGenerator while S52LayerTest.closingDialogs dismisses
 * dialogs, and checks that exactly the two licence refusals were recorded. The test then reads the
 * private layerArray by reflection to find one S52Layer set to the catalog path. Rendering an
 * image must pass that same projection object to the layer, which ends up with an empty graphics
 * list.
 */
package dk.sybemex.s52.demo.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.LLXY;
import com.bbn.openmap.proj.coords.LatLonPoint;

import dk.sybemex.s52.pure.presentation.S52Layer;
import dk.sybemex.s52.pure.presentation.S52LayerTest;

import java.lang.reflect.Field;

import org.junit.Test;

/** Needs a display (Xvfb) for the licence refusals. */
public class BufferedImageDemoTest {

    /** The demo's properties make the S52 layer through LayerHandler; its images are rendered by that layer. */
    @Test
    public void generatorMakesTheS52LayerAndRendersThroughIt() throws Exception {
        BufferedImageDemo.S52ImageGenerator generator = S52LayerTest.closingDialogs(BufferedImageDemo.S52ImageGenerator::new);
        assertEquals("[No dongle found, No valid S-63 permit repository in /opt/s57/democustomer]",
                S52LayerTest.refusals.toString());
        Field f = BufferedImageDemo.S52ImageGenerator.class.getDeclaredField("layerArray");
        f.setAccessible(true);
        Layer[] layers = (Layer[]) f.get(generator);
        assertEquals(1, layers.length);
        S52Layer layer = (S52Layer) layers[0];
        assertEquals("/opt/s57/ESG/CATALOG.031", layer.getProperties(null).getProperty("s52.s57PathLocation"));

        LLXY proj = new LLXY(new LatLonPoint.Float(53.44f, 8.09f), 78000f, 400, 400);
        assertEquals(400, generator.getS52Image(proj).getWidth());
        // assertSame requires the identical projection object, not an equal copy.
        assertSame(proj, layer.getProjection());
        assertEquals(0, layer.getList().size());
    }
}

/*
 * Runs two host programs of the S52 layer and checks what they produce. TestRenderTime.main is fed
 * a newline on standard input while its standard output is captured, and the test polls until
 * eight timing lines appear. ThalesMemPeak is built, and its component tree is searched for the
 * map and the S52 layer on it. Both programs run inside S52LayerTest.closingDialogs, and the first
 * test also checks the refusal text collected in S52LayerTest.refusals.
 */
package dk.sybemex.s52.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bbn.openmap.MapBean;

import dk.sybemex.s52.pure.presentation.S52Layer;
import dk.sybemex.s52.pure.presentation.S52LayerTest;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;

/** Needs a display (Xvfb) for the licence refusals and the map window. */
public class HostProgramsTest {

    /** After a line on standard input the S52 layer made from its properties renders eight scales. */
    @Test
    public void testRenderTimeRendersEightScales() throws Exception {
        // The original streams are kept and restored in finally, because System.in and System.out
        // are global and later tests use them.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("\n".getBytes()));
            System.setOut(new PrintStream(printed, true));
            S52LayerTest.closingDialogs(() -> {
                TestRenderTime.main(new String[0]);
                // Polls at most 200 times at 50 ms, about ten seconds, since timing lines may
                // still be arriving after main returns.
                for (int i = 0; i < 200 && times(printed) < 8; i++)
                    Thread.sleep(50);
                return null;
            });
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertEquals("[No dongle found]", S52LayerTest.refusals.toString());
        assertEquals(8, times(printed));
    }

    private static int times(ByteArrayOutputStream printed) {
        // With limit -1 the split keeps trailing empty pieces, so a marker at the very end still
        // counts; for example "aXbX" split on X gives 3 pieces, which is 2 matches.
        return printed.toString().split("msec avg frame rendering time scale=", -1).length - 1;
    }

    /** The map window holds the S52 layer, set up from its s52.* properties, on its map, which hands it its projection and has it prepare. */
    @Test
    public void thalesMemPeakPutsTheLayerOnTheMap() throws Exception {
        ThalesMemPeak frame = S52LayerTest.closingDialogs(() -> new ThalesMemPeak(new Properties()));
        try {
            MapBean map = find(frame.getContentPane(), MapBean.class);
            S52Layer layer = find(map, S52Layer.class);
            assertEquals("/opt/s57/US/ENC_ROOT/CATALOG.031", layer.getProperties(null).getProperty("s52.s57PathLocation"));
            assertEquals(1e8f, layer.getProjection().getScale(), 0);
            // Waits up to 100 times 50 ms, about five seconds, for the layer's list to be filled
            // after it has received its projection.
            for (int i = 0; i < 100 && layer.getList() == null; i++)
                Thread.sleep(50);
            assertNotNull(layer.getList());
        } finally {
            frame.dispose();
        }
    }

    /**
     * Searches depth first, descending into each child before its next sibling, and returns the
     * first match or null when the tree has none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}

package dk.sybemex.s52.presentation;

import static dk.sybemex.s52.pure.presentation.S52LayerTest.MAIN;
import static dk.sybemex.s52.pure.presentation.S52LayerTest.rgb;
import static dk.sybemex.s52.pure.presentation.S52LayerTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OGRLayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An OGRLayer over a folder that holds the test cell under the given name. */
    private OGRLayer layer(String cell, String name) throws Exception {
        File dir = tmp.newFolder("ENC_ROOT");
        Files.copy(new File(getClass().getResource("/cells/" + cell).toURI()).toPath(), new File(dir, name).toPath());
        OGRLayer layer = new OGRLayer();
        Properties props = new Properties();
        props.put("ogr.s57PathLocation", dir.getPath());
        layer.setProperties("ogr", props);
        return layer;
    }

    /** A folder of cells, read through the org.gdal.ogr path, drawn at the level for the scale. */
    @Test
    public void cellsInFoldersAreDrawnThroughGdal() throws Exception {
        OGRLayer layer = layer(MAIN, "TS500001.000");
        assertTrue(layer.getGUI() instanceof S52ConfigGUI);

        Proj proj = new Mercator(new LatLonPoint.Double(55.05, 10.05), 20000f, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
        layer.renderDataForProjection(proj, image.createGraphics());
        assertEquals(1, layer.getList().size());
        assertEquals(new S52PresentationLibrary("data/Pslb03_3.dai").getColor("LANDA").getRGBColor().getRGB(),
                rgb(image, proj, 55.05, 10.05)); // land over the depth area
        assertTrue(tip(layer, proj, 55.05, 10.05).contains("Feature definition's name: LNDARE<br>")); // the island
    }

    /** loadCell stacks a cell as prepare does: the land over the depth area. */
    @Test
    public void loadCellDrawsLandOverTheDepthArea() throws Exception {
        OMGraphicList list = new OGRLayer().loadCell(new File(getClass().getResource("/cells/" + MAIN).toURI()).getPath(), false);
        Proj proj = new Mercator(new LatLonPoint.Double(55.05, 10.05), 20000f, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
        list.generate(proj);
        list.render(image.createGraphics());
        assertEquals(new S52PresentationLibrary("data/Pslb03_3.dai").getColor("LANDA").getRGBColor().getRGB(),
                rgb(image, proj, 55.05, 10.05));
    }

    /** DE5TEST4 holds a seabed area (SBDARE), which the bundled library has no lookup for: it is skipped. */
    @Test
    public void featureWithoutLookupIsSkippedAndTheRestDrawn() throws Exception {
        OGRLayer layer = layer("DE5TEST4/DE5TEST4.000", "DE5TEST4.000");
        Proj proj = new Mercator(new LatLonPoint.Double(53.45, 8.35), 20000f, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
        layer.renderDataForProjection(proj, image.createGraphics());
        assertEquals(new S52PresentationLibrary("data/Pslb03_3.dai").getColor("LANDA").getRGBColor().getRGB(),
                rgb(image, proj, 53.45, 8.35)); // the land area beside the seabed area
    }

    /** A cell that no longer opens (here: removed after indexing) is drawn as empty. */
    @Test
    public void cellThatCannotBeOpenedIsSkipped() throws Exception {
        OGRLayer layer = layer(MAIN, "TS500001.000");
        assertTrue(new File(tmp.getRoot(), "ENC_ROOT/TS500001.000").delete());
        Proj proj = new Mercator(new LatLonPoint.Double(55.05, 10.05), 20000f, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
        layer.renderDataForProjection(proj, image.createGraphics());
        assertEquals(0, rgb(image, proj, 55.05, 10.05));
    }

    /** A staggered pattern's second row is the first shifted by half a tile, with no gap at either end. */
    @Test
    public void staggeredPatternTilesWithoutGaps() {
        S52PresentationLibrary.S52_LUP lup = new S52PresentationLibrary.S52_LUP();
        lup.INST = "AP(DIAMOND1)";
        S52Poly poly = new S52Poly(new double[] {55, 10, 55.1, 10, 55.1, 10.1, 55, 10}, lup, true, null,
                new S52PresentationLibrary("data/Pslb03_3.dai"));
        BufferedImage img = ((TexturePaint) poly.getFillPaint()).getImage();
        int w = img.getWidth() / 3, h = img.getHeight() / 2;
        for (int x = 0; x < 3 * w; x++)
            for (int y = 0; y < h; y++)
                assertEquals(x + "," + y, img.getRGB(Math.floorMod(x - w / 2, w), y), img.getRGB(x, h + y));
    }
}

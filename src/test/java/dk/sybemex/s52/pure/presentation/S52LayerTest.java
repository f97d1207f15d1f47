package dk.sybemex.s52.pure.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.coords.LatLonPoint;

import dk.sybemex.iso8211.Iso8211TestWriter;
import dk.sybemex.s52.presentation.S52PresentationLibrary;
import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRGeometry;
import dk.sybemex.s57.S57DataSource;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (Xvfb): the layer shows the licence refusal in a dialog, which the tests close. */
public class S52LayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Texts of the message dialogs closed by the last closingDialogs. */
    public static final List<Object> refusals = new CopyOnWriteArrayList<Object>();

    /**
     * Runs work while every message dialog shown is closed, its text kept in refusals. A dialog is closed
     * on the tick after the one that first sees it, once its modal loop has begun: closed before, it
     * never ends that loop.
     */
    public static <T> T closingDialogs(Callable<T> work) throws Exception {
        refusals.clear();
        Set<Window> seen = new HashSet<Window>();
        Timer closer = new Timer(20, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane && !seen.add(w)) {
                    refusals.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                    w.dispose();
                }
        });
        closer.start();
        try {
            return work.call();
        } finally {
            closer.stop();
        }
    }

    private static Field pLib() throws Exception {
        Field f = S52Layer.class.getDeclaredField("pLib");
        f.setAccessible(true);
        return f;
    }

    /** Behind the refused check: the test hands the layer the priority lists and library a passed check would have made. */
    @SuppressWarnings("unchecked")
    static S52Layer layer(Properties props) throws Exception {
        S52Layer layer = closingDialogs(S52Layer::new);
        Field grid = S52Layer.class.getDeclaredField("displayPrioList");
        grid.setAccessible(true);
        for (int i = 0; i < 10; i++)
            ((List<Object>) grid.get(layer)).add(Stream.generate(ArrayList::new).limit(10).collect(Collectors.toList()));
        pLib().set(layer, new S52PresentationLibrary("/data/Pslb03_3.dai"));
        layer.setProperties("s52", props);
        return layer;
    }

    /** Copies test cells (with their updates) under new names (3rd character = level) and lists them in a catalog. */
    private Properties catalog(Object[]... cells) throws Exception {
        File root = tmp.newFolder();
        Iso8211TestWriter w = new Iso8211TestWriter().field("0001", "", "(b12)").field("CATD",
                "RCNM!RCID!FILE!LFIL!VOLM!IMPL!SLAT!WLON!NLAT!ELON!CRCS!COMT", "(A(2),I(10),3A,A(3),4R,2A)");
        int id = 0;
        for (Object[] c : cells) {
            File from = new File(getClass().getResource("/cells/" + c[0]).toURI());
            for (File f : from.getParentFile().listFiles((d, n) -> n.startsWith(from.getName().replace(".000", ""))))
                Files.copy(f.toPath(), new File(root, c[1] + f.getName().substring(8)).toPath());
            w.record(new Object[] {"0001", ++id},
                    new Object[] {"CATD", "CD", id, c[1] + ".000", "", "V01X01", "BIN", c[2], c[3], c[4], c[5], "", ""});
        }
        File catalog = new File(root, "CATALOG.031");
        w.write(catalog);
        Properties props = new Properties();
        props.put("s52.s57PathLocation", catalog.getPath());
        return props;
    }

    public static final String MAIN = "ENC_ROOT/TS/TS000001.000", UPDATED = "update/TS000003.000";

    /** Renders like BufferedImageDemo does. */
    public static Proj render(Layer layer, double lat, double lon, float scale) {
        Proj proj = new Mercator(new LatLonPoint.Double(lat, lon), scale, 800, 800);
        layer.renderDataForProjection(proj, new BufferedImage(800, 800, BufferedImage.TYPE_INT_ARGB).createGraphics());
        return proj;
    }

    /** The tooltip of the top graphic at a position. */
    public static String tip(Layer layer, Proj proj, double lat, double lon) {
        Point2D p = proj.forward(lat, lon);
        return layer.getToolTipText(new MouseEvent(layer, MouseEvent.MOUSE_MOVED, 0, 0, (int) p.getX(), (int) p.getY(), 0, false));
    }

    /** The name in the tooltip of the top graphic at the buoy of the main test cell. */
    public static String atBuoy(Layer layer, Proj proj) {
        String tip = tip(layer, proj, 55.07, 10.03);
        return tip == null ? null : tip.replaceAll("(?s)<html>(\\w+)</br>.*", "$1");
    }

    public static int rgb(BufferedImage image, Proj proj, double lat, double lon) {
        Point2D p = proj.forward(lat, lon);
        return image.getRGB((int) p.getX(), (int) p.getY());
    }

    @Test
    public void licenceCheckRefusesAndBehindItTheCatalogCellIsDrawnInDepthAndPriorityOrder() throws Exception {
        assertNull(pLib().get(closingDialogs(S52Layer::new)));
        assertEquals("[No dongle found]", refusals.toString());

        S52Layer layer = layer(catalog(new Object[] {MAIN, "TS500001", 55.0, 10.0, 55.1, 10.1}));
        S52PresentationLibrary pLib = (S52PresentationLibrary) pLib().get(layer);
        Proj proj = new Mercator(new LatLonPoint.Double(55.06, 10.04), 20000f, 800, 800);
        BufferedImage image = new BufferedImage(800, 800, BufferedImage.TYPE_INT_ARGB);
        layer.renderDataForProjection(proj, image.createGraphics());
        int land = rgb(image, proj, 55.052, 10.05), water = rgb(image, proj, 55.065, 10.045);
        assertEquals(pLib.getColor("LANDA").getRGBColor().getRGB(), land); // land over the depth area
        assertTrue(water != land && water >>> 24 == 255);
        assertEquals("BOYLAT", atBuoy(layer, proj)); // buoy over depth area and coverage
        assertTrue(tip(layer, proj, 55.07, 10.03).contains("Field value: Test buoy<br>"));
    }

    /** Level 6 is off above 1:7500, so 1:20000 starts at level 5; a cell covering the view ends the search. */
    @Test
    public void scaleLevelFromAreaGroupsAndSearchStopsAtCoveringCell() throws Exception {
        S52Layer layer = layer(catalog(new Object[] {UPDATED, "TS600003", 55.0, 10.0, 55.1, 10.1},
                new Object[] {MAIN, "TS500001", 55.0, 10.0, 55.1, 10.1},
                new Object[] {MAIN, "TS400001", 54.5, 9.5, 55.5, 10.5},
                new Object[] {MAIN, "TS300001", 54.0, 9.0, 56.0, 11.0}));
        Proj proj = render(layer, 55.07, 10.03, 20000f);
        assertEquals(1, layer.getList().size());
        assertEquals("BOYLAT", atBuoy(layer, proj)); // level 5: the main cell

        proj = render(layer, 55.07, 10.03, 5000f);
        assertEquals(1, layer.getList().size());
        assertEquals("DEPARE", atBuoy(layer, proj)); // level 6: the updated cell, buoy deleted

        render(layer, 55.0, 10.02, 20000f); // level 5 cell ends in the view: level 4 fills up and covers
        assertEquals(2, layer.getList().size());
    }

    /** cellCacheSize bounds the cells held: a cell pushed out is read again from its file. */
    @Test
    public void cellCacheKeepsTheLastCellsUsed() throws Exception {
        for (int size = 1; size <= 2; size++) {
            Properties props = catalog(new Object[] {MAIN, "TS500001", 55.0, 10.0, 55.1, 10.1},
                    new Object[] {MAIN, "TS500002", 56.0, 10.0, 56.1, 10.1});
            props.put("s52.cellCacheSize", "" + size);
            S52Layer layer = layer(props);
            render(layer, 55.07, 10.03, 20000f);
            render(layer, 56.05, 10.05, 20000f);
            new File(new File(props.getProperty("s52.s57PathLocation")).getParentFile(), "TS500001.000").delete();
            assertEquals(size == 1 ? null : "BOYLAT", atBuoy(layer, render(layer, 55.07, 10.03, 20000f)));
        }
    }

    /** The main cell's depth area, given another DRVAL1, as the layer makes its graphic. */
    private static S52Poly depthArea(S52PresentationLibrary pLib, double drval1) throws Exception {
        S57DataSource data = new S57DataSource();
        data.Open(new File(S52LayerTest.class.getResource("/cells/" + MAIN).toURI()).getPath(), 0);
        OGRFeature f = data.GetLayerByName("DEPARE").GetNextFeature();
        f.SetField("DRVAL1", drval1);
        OGRGeometry ring = f.GetGeometryRef().GetGeometryRef(0);
        double[] latlons = new double[ring.GetPointCount() * 2];
        for (int i = 0; i < ring.GetPointCount(); i++) {
            latlons[2 * i] = ring.GetY(i);
            latlons[2 * i + 1] = ring.GetX(i);
        }
        return new S52Poly(latlons, pLib._lookUpLUP(pLib.getLupForPolygon("DEPARE"), f), true, f, pLib);
    }

    /** Depth areas are drawn by depth: the shallowest on top, as only outer rings are drawn. */
    @Test
    public void shallowerDepthAreasLieOverDeeperOnes() throws Exception {
        S52PresentationLibrary pLib = new S52PresentationLibrary("/data/Pslb03_3.dai");
        S57CellSpatialIndex index = new S57CellSpatialIndex();
        for (double d : new double[] {10, 0, 5})
            index.add(depthArea(pLib, d));
        OMGraphicList list = index.getList(55.1f, 10f, 55f, 10.1f, lucm -> true, lucm -> true);
        list.generate(new Mercator(new LatLonPoint.Double(55.02, 10.02), 20000f, 100, 100));
        S52Poly top = (S52Poly) list.findClosest(50, 50, 4, g -> true);
        assertEquals(0, top.getFeature().GetFieldAsDouble("DRVAL1"), 0);
    }

    /** loadCell skips DE5TEST4's seabed area (no lookup), draws the coastline and stacks as prepare does. */
    @Test
    public void loadCellReadsLinesSkipsClassesWithoutLookupAndDrawsLandOverDepthArea() throws Exception {
        S52Layer layer = layer(new Properties());
        layer.loadCell(new File(getClass().getResource("/cells/DE5TEST4/DE5TEST4.000").toURI()).getPath(), false);
        OMGraphicList list = layer.loadCell(new File(getClass().getResource("/cells/" + MAIN).toURI()).getPath(), false);
        Proj proj = new Mercator(new LatLonPoint.Double(55.06, 10.04), 20000f, 800, 800);
        BufferedImage image = new BufferedImage(800, 800, BufferedImage.TYPE_INT_ARGB);
        list.generate(proj);
        list.render(image.createGraphics());
        assertEquals(((S52PresentationLibrary) pLib().get(layer)).getColor("LANDA").getRGBColor().getRGB(),
                rgb(image, proj, 55.052, 10.05));
        assertNotNull(list.findClosest(0, 0, Float.MAX_VALUE, g -> g instanceof S52Poly
                && "COALNE".equals(((S52Poly) g).getFeature().getDefnRef().GetName())));
    }
}

package dk.sybemex.s57.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.geom.PathIterator;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S57DataCachePureTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** M_COVR (CATCOV=1) of the fixture cells TS000001 and TS000003, as lat, lon pairs. */
    static final double[] OUTLINE = {55, 10, 55, 10.1, 55.1, 10.1, 55.1, 10, 55, 10};

    static void copy(String cell, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (InputStream in = S57DataCachePureTest.class.getResourceAsStream("/cells/" + cell)) {
            Files.copy(in, to.toPath());
        }
    }

    /** TS000001 with its one coverage's CATCOV set to 2, so it has no coverage of category 1. */
    static void copyWithoutCatcov1(File to) throws Exception {
        byte[] b = S57DataCachePureTest.class.getResourceAsStream("/cells/ENC_ROOT/TS/TS000001.000").readAllBytes();
        b[new String(b, StandardCharsets.ISO_8859_1).indexOf("\u0012\u00001\u001f") + 2] = '2'; // ATTF 18 (CATCOV) "1"
        to.getParentFile().mkdirs();
        Files.write(to.toPath(), b);
    }

    /**
     * A level 5 cell with its update on top, a level 0 cell below, a cell without M_COVR and one
     * without a coverage of category 1.
     */
    static String[] cellTree(TemporaryFolder tmp) throws Exception {
        File root = tmp.newFolder("charts");
        copyWithoutCatcov1(new File(root, "rules/TS500004.000"));
        copy("update/TS000003.000", new File(root, "TS500003.000"));
        copy("update/TS000003.001", new File(root, "TS500003.001"));
        copy("ENC_ROOT/TS/TS000001.000", new File(root, "ENC_ROOT/TS/TS000001.000"));
        copy("rules/TS000002.000", new File(root, "rules/TS000002.000"));
        return new String[] {root.getPath()};
    }

    /** The outline points, latitude as x. */
    static double[] outline(S57CellMetaInfo cell) {
        double[] pts = new double[0], p = new double[6];
        for (PathIterator i = cell.getRegion().getPathIterator(null); !i.isDone(); i.next()) {
            i.currentSegment(p);
            pts = Arrays.copyOf(pts, pts.length + 2);
            pts[pts.length - 2] = p[0];
            pts[pts.length - 1] = p[1];
        }
        return pts;
    }

    @Test
    public void foldersGiveOneEntryPerCellWithItsCoverage() throws Exception {
        String[] dirs = cellTree(tmp);
        // the same tree as S-63 folder adds nothing while the repository refuses
        List<S57CellMetaInfo> cells = new S57DataCachePure().loadCells(dirs, dirs).getFilesSorted();
        assertEquals(Arrays.asList(dirs[0] + "/ENC_ROOT/TS/TS000001.000", dirs[0] + "/TS500003.000").toString(),
                cells.toString());
        assertArrayEquals(OUTLINE, outline(cells.get(0)), 1e-5);
        assertArrayEquals(OUTLINE, outline(cells.get(1)), 1e-5);
    }
}

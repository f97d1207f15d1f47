/*
 * Tests S57DemoChartsCache, which reads a fixed list of chart paths relative to the working
 * folder. Each test copies fixture cells to those paths and deletes the ENC_ROOT tree afterwards.
 * A test is skipped when an ENC_ROOT folder already exists there.
 */
package dk.sybemex.s57.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

public class S57DemoChartsCacheTest {
    @Test
    public void demoChartsAreReadFromTheWorkingFolder() throws Exception {
        File root = new File("ENC_ROOT");
        // Assume skips the test rather than failing it, so charts already in the working folder
        // are neither overwritten nor deleted.
        Assume.assumeFalse(root.exists());
        try {
            for (String chart : S57DemoChartsCache.charts) {
                S57DataCachePureTest.copy("ENC_ROOT/TS/TS000001.000", new File(chart));
            }
            List<S57CellMetaInfo> cells = new S57DemoChartsCache().loadCells(null, null).getFilesSorted();
            assertEquals("[ENC_ROOT/US3CA15M/US3CA15M.000, ENC_ROOT/US3CA14M/US3CA14M.000, ENC_ROOT/US3CA52M/US3CA52M.000, "
                    + "ENC_ROOT/US5CA16M/US5CA16M.000, ENC_ROOT/US5CA12M/US5CA12M.000, ENC_ROOT/US5CA13M/US5CA13M.000, "
                    + "ENC_ROOT/US5CA21M/US5CA21M.000]", cells.toString());
            // The seventh chart's outline matches the fixture's category 1 coverage.
            assertArrayEquals(S57DataCachePureTest.OUTLINE, S57DataCachePureTest.outline(cells.get(6)), 1e-5);
        } finally {
            // Reverse order puts children before their folders, so each folder is already empty
            // when it is deleted.
            Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** A chart with no coverage of category 1, and charts that are missing, are skipped. */
    @Test
    public void demoChartsWithoutCoverageAreSkipped() throws Exception {
        File root = new File("ENC_ROOT");
        Assume.assumeFalse(root.exists());
        try {
            S57DataCachePureTest.copyWithoutCatcov1(new File(S57DemoChartsCache.charts[0]));
            S57DataCachePureTest.copy("ENC_ROOT/TS/TS000001.000", new File(S57DemoChartsCache.charts[1]));
            // Only charts[1] is listed: charts[0] lacks a coverage of category 1, and the rest do
            // not exist.
            assertEquals("[ENC_ROOT/US3CA15M/US3CA15M.000]", new S57DemoChartsCache().loadCells(null, null).getFilesSorted().toString());
        } finally {
            Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}

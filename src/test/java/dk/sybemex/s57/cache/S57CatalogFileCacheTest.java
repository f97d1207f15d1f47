/*
 * Tests that S57CatalogFileCache takes its cells from CATALOG.031 files and passes over inputs
 * that are not catalogs. A catalog written with Iso8211TestWriter lists itself, a base cell with
 * its update, and a second base cell. loadCells gets that catalog among a text file and a cell
 * that has no CATD records.
 */
package dk.sybemex.s57.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Envelope;

import dk.sybemex.iso8211.Iso8211TestWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S57CatalogFileCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one CATD record in field order RCNM to COMT; the extent is given as SLAT, WLON, NLAT,
     * ELON.
     */
    private static Object[] catd(int id, String file, String impl, double... extent) {
        return new Object[] {"CATD", "CD", id, file, "", "V01X01", impl, extent[0], extent[1], extent[2], extent[3], "", ""};
    }

    @Test
    public void catalogsGiveBinCellsInLevelOrder() throws Exception {
        File root = tmp.newFolder("ENC_ROOT");
        File catalog = new File(root, "CATALOG.031");
        new Iso8211TestWriter().field("0001", "", "(b12)")
                .field("CATD", "RCNM!RCID!FILE!LFIL!VOLM!IMPL!SLAT!WLON!NLAT!ELON!CRCS!COMT", "(A(2),I(10),3A,A(3),4R,2A)")
                .record(new Object[] {"0001", 1}, catd(1, "CATALOG.031", "ASC", 0, 0, 0, 0))
                .record(new Object[] {"0001", 2}, catd(2, "DK5HARB\\DK5HARB.000", "BIN", 55.5, 8.25, 55.75, 8.5))
                .record(new Object[] {"0001", 3}, catd(3, "DK5HARB\\DK5HARB.001", "BIN", 55.5, 8.25, 55.75, 8.5))
                .record(new Object[] {"0001", 4}, catd(4, "DK3COAST.000", "BIN", 54.5, 7.5, 57.75, 12.5))
                .write(catalog);
        File text = tmp.newFile("notes.txt");
        Files.writeString(text.toPath(), "not a catalog\n");
        File cell = new File(getClass().getResource("/cells/ENC_ROOT/TS/TS000001.000").toURI()); // ISO 8211, no CATD

        List<S57CellMetaInfo> cells = new S57CatalogFileCache().loadCells(
                new String[] {text.getPath(), catalog.getPath(), cell.getPath()}, new String[] {catalog.getPath()})
                .getFilesSorted();

        // Only the two BIN base cells remain: the ASC catalog entry and the .001 update are left
        // out.
        assertEquals(2, cells.size());
        // DK3COAST comes first though it is listed last, and each path is resolved against the
        // catalog's folder with the backslash turned into a slash.
        assertEquals(root.getPath() + "/DK3COAST.000", cells.get(0).filePath);
        assertEnvelope(cells.get(0).getEnvelope(), 54.5, 7.5, 57.75, 12.5);
        assertEquals(root.getPath() + "/DK5HARB/DK5HARB.000", cells.get(1).filePath);
        assertEnvelope(cells.get(1).getEnvelope(), 55.5, 8.25, 55.75, 8.5);
    }

    /** The envelope holds latitude as x, longitude as y. */
    static void assertEnvelope(Envelope e, double slat, double wlon, double nlat, double elon) {
        // Compares all four bounds at once within 1e-6.
        assertArrayEquals(new double[] {slat, wlon, nlat, elon},
                new double[] {e.getMinX(), e.getMinY(), e.getMaxX(), e.getMaxY()}, 1e-6);
    }
}

/*
 * Checks that S57DataCache, given the folder tree built by S57DataCachePureTest, yields the same
 * two cells as S57DataCachePure. The cells are compared by their toString form, and their outline
 * points are compared within 1e-6.
 */
package dk.sybemex.s57.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S57DataCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gdalPathGivesTheCellsOfThePureReader() throws Exception {
        String[] dirs = S57DataCachePureTest.cellTree(tmp);
        List<S57CellMetaInfo> pure = new S57DataCachePure().loadCells(dirs, null).getFilesSorted();
        // the same tree as S-63 folder adds nothing while the repository refuses
        List<S57CellMetaInfo> cells = new S57DataCache(dirs, dirs).getFilesSorted();
        assertEquals(2, cells.size());
        assertEquals(pure.toString(), cells.toString());
        for (int i = 0; i < cells.size(); i++) {
            assertArrayEquals(S57DataCachePureTest.outline(pure.get(i)), S57DataCachePureTest.outline(cells.get(i)), 1e-6);
        }
    }
}

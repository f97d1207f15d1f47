package dk.sybemex.s57.cache;

import java.util.List;

public interface S57DataCacheInterface {

	/**
	 * Load an index of S57 cells from either an S57 Catalog file or under S57 Cell directories
	 * @param pathToS57Cells path to S57 Catalog file or cell directories
	 * @param pathToS63Cells path to S63 Catalog file or cell directories
	 * @return this cache
	 */
	S57DataCacheInterface loadCells(String[] pathToS57Cells, String[] pathToS63Cells);

	/**
	 * Returns the loaded cells. Implementations sort and return the list they hold rather than a
	 * copy.
	 */
	List<S57CellMetaInfo> getFilesSorted();

}

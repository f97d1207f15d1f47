/*
 * Orders S-57 cell meta info records by level, lowest first, for use with sorts or sorted
 * collections.
 */
package dk.sybemex.s57;

import dk.sybemex.s57.cache.S57CellMetaInfo;

import java.util.Comparator;

public class S57CellMetaInfoComparator implements Comparator<S57CellMetaInfo> {
	/**
	 * Orders ascending by level. Equal levels compare as 0.
	 */
	@Override
	public int compare(S57CellMetaInfo o1, S57CellMetaInfo o2) {
		// Comparing instead of subtracting levels avoids int overflow on extreme values.
		if(o1.level > o2.level){
			return 1;
		} else if(o1.level == o2.level) {
			// Equal levels tie, so a stable sort such as Collections.sort keeps their input order.
			return 0;
		} else {
			return -1;
		}
	}
}

/*
 * Pairs an integer key with a DDFRecord and a client object that can be replaced later, as stored
 * by DDFRecordIndex.
 */
package dk.sybemex.s57;

import dk.sybemex.iso8211.DDFRecord;

public class DDFIndexedRecord implements Comparable<DDFIndexedRecord> {
	int nKey;
	DDFRecord poRecord;
	Object pClientData;
	
	public DDFIndexedRecord(int key, DDFRecord rec, Object clientData) {
		this.nKey = key;
		this.poRecord = rec;
		this.pClientData = clientData;
	}

	/**
	 * The natural order is descending by key: a key of 5 against 3 gives -1, so 5 sorts first.
	 * DDFRecordIndex sorts ascending with its own comparator.
	 */
	@Override
	public int compareTo(DDFIndexedRecord o) {
		if(o.nKey == nKey) {
			return 0;
		} else if(nKey < o.nKey) {
			return 1;
		} else {
			return -1;
		}		
	}
}

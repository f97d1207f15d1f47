/*
 * Stores DDFRecords in a Hashtable keyed by an integer, with lookups by key, by FRID subfield and
 * by position. Access by position goes through a list sorted ascending by key. The list is built
 * lazily, and every add, remove or clear drops it so the next positional call rebuilds it.
 */
package dk.sybemex.s57;

import dk.sybemex.iso8211.DDFRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class DDFRecordIndex {
	private static final Logger log = Logger.getLogger(DDFRecordIndex.class
			.getName());

	Hashtable<Integer, DDFIndexedRecord> recordMap = new Hashtable<Integer, DDFIndexedRecord>();
	List<DDFIndexedRecord> records = null;
	boolean bSorted = false;

	void AddRecord(int nKey, DDFRecord rec) {
		// An existing entry with the same key is replaced, and any client data set on it is lost.
		recordMap.put(nKey, new DDFIndexedRecord(nKey, rec, null));
		records = null;
	}

	void RemoveRecord(int nKey) {
		recordMap.remove(nKey);
		records = null;
	}

	/**
	 * A missing key logs a warning and returns null.
	 */
	DDFRecord FindRecord(int nKey) {
		DDFIndexedRecord r = recordMap.get(nKey);
		if (r == null) {
			log.warn("no record for nKey " + nKey);
			return null;
		}
		return r.poRecord;
	}

	DDFRecord FindRecordByObjl(int nObjl) {
		for (DDFIndexedRecord r : recordMap.values()) {
			// This is a linear scan over every record. Hashtable iteration order is unspecified,
			// so if several records match, any one of them may be returned.
			if (nObjl == r.poRecord.getIntSubfield("FRID", 0, "", 0)) {
				return r.poRecord;
			}
		}

		return null;
	}

	void Clear() {
		recordMap.clear();
		records = null;
	}

	int GetCount() {
		return recordMap.size();
	}

	/**
	 * The index counts in ascending key order. For keys {7, 2, 9}, index 0 gives key 2 and index 2
	 * gives key 9. An index outside 0 to GetCount()-1 throws from List.get.
	 */
	DDFRecord GetByIndex(int nIndex) {
		return getSortedRecords().get(nIndex).poRecord;
	}

	private List<DDFIndexedRecord> getSortedRecords() {
		if (records == null) {
			records = new ArrayList<DDFIndexedRecord>();
			for (DDFIndexedRecord r : recordMap.values()) {
				records.add(r);
			}

			// Sorts ascending by key, which is the opposite of DDFIndexedRecord's own compareTo.
			Collections.sort(records, new Comparator<DDFIndexedRecord>() {

				@Override
				public int compare(DDFIndexedRecord o1, DDFIndexedRecord o2) {
					if (o1.nKey == o2.nKey) {
						return 0;
					} else if (o1.nKey < o2.nKey) {
						return -1;
					} else {
						return 1;
					}
				}
			});
		}
		return records;
	}

	Object GetClientInfoByIndex(int nIndex) {
		return getSortedRecords().get(nIndex).pClientData;
	}

	/**
	 * Client data lives on the DDFIndexedRecord object itself. It survives rebuilds of the sorted
	 * list but not RemoveRecord or a re-add of the same key.
	 */
	void SetClientInfoByIndex(int nIndex, Object pClientData) {
		getSortedRecords().get(nIndex).pClientData = pClientData;
	}

	/**
	 * Hashtable.values() is a live, unsorted view backed by the map, so later adds and removes
	 * show through it.
	 */
	public Collection<DDFIndexedRecord> getRecords() {
		return recordMap.values();
	}
}

// Stand-in for an entry of the S-63 permit file (licence service that cannot be had here). The
// stand-in repository holds no permits, so no entry is ever made.
package dk.sybemex.enc.s63;

public interface MetaPermitFileEntry {

	interface CellName {
		String getCellDataFileName();
	}

	interface CellPermit {
		CellName getCellName();
	}

	CellPermit getCellPermit();
}

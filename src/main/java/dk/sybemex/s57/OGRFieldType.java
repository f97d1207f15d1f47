package dk.sybemex.s57;

/**
 * Type of a feature field, numbered as OGR numbers its field types.
 */
public enum OGRFieldType {
	OFTInteger(0), OFTReal(2), OFTString(4);

	private final int number;

	OGRFieldType(int i) {
		this.number = i;
	}

	public int getNumber() {
		return number;
	}
}

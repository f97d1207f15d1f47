package dk.sybemex.s57;

/**
 * Geometry types with OGR's well known binary numbers; the 2.5D variants have bit 0x80000000 set.
 */
public enum OGRwkbGeometryType {
	wkbUnknown(0), wkbPoint(1), wkbLineString(2), wkbPolygon(3), wkbMultiPoint(4),
	wkbMultiLineString(5), wkbMultiPolygon(6), wkbGeometryCollection(7), wkbNone(100),
	wkbLinearRing(101), wkbPoint25D(0x80000001), wkbLineString25D(0x80000002),
	wkbPolygon25D(0x80000003), wkbMultiPoint25D(0x80000004), wkbMultiLineString25D(0x80000005),
	wkbMultiPolygon25D(0x80000006), wkbGeometryCollection25D(0x80000007);

	private final int number;

	OGRwkbGeometryType(int i) {
		this.number = i;
	}

	public int getNumber() {
		return number;
	}
}

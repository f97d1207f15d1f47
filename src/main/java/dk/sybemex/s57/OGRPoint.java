/*
 * Single point with x, y and z held as doubles; the two-argument constructor leaves z at 0. The
 * index-based accessors accept only index 0 and throw a RuntimeException for any other index.
 */
package dk.sybemex.s57;

public class OGRPoint extends OGRGeometry {
	double x, y, z;

	public OGRPoint(double dfX, double dfY) {
		x = dfX;
		y = dfY;
	}

	public OGRPoint(double dfX, double dfY, double dfZ) {
		x = dfX;
		y = dfY;
		z = dfZ;
	}

	public double getZ() {
		return z;
	}

	@Override
	public String toString() {
		return "Point ("+x+" "+y+" "+z+")";
	}

	@Override
	public int getGeometryType() {
		return OGRwkbGeometryType.wkbPoint.getNumber();
	}

	/**
	 * The box collapses to the point itself, with min equal to max on both axes; z plays no part.
	 */
	@Override
	public void getEnvelope(OGREnvelope psEnvelope) {
		psEnvelope.MinX = psEnvelope.MaxX = x;
		psEnvelope.MinY = psEnvelope.MaxY = y;
	}

	@Override
	public int GetPointCount() {
		return 1;
	}

	@Override
	public int GetGeometryCount() {
		return 0;
	}

	@Override
	public double GetX(int i) {
		if (i != 0) {
			throw new RuntimeException();
		}
		return x;
	}

	@Override
	public double GetY(int i) {
		if (i != 0) {
			throw new RuntimeException();
		}
		return y;
	}

	@Override
	public double GetZ(int i) {
		if (i != 0) {
			throw new RuntimeException();
		}
		return z;
	}

	@Override
	public OGRGeometry GetGeometryRef(int i) {
		// A point has no sub-geometries.
		return null;
	}
}

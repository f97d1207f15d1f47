package dk.sybemex.s57;

public abstract class OGRGeometry {

	public abstract int getGeometryType();

	/** OGR's name of the type: the class name less its OGR prefix, in capitals (OGRLinearRing gives LINEARRING). */
	public String GetGeometryName() {
		return getClass().getSimpleName().substring(3).toUpperCase();
	}

	/**
	 * Fills extent as {MinX, MaxX, MinY, MaxY}, so the array needs at least four slots. The bounds
	 * come from the subclass's getEnvelope.
	 */
	public void GetEnvelope(double[] extent) {
		OGREnvelope env = new OGREnvelope();
		getEnvelope(env);
		extent[0] = env.MinX;
		extent[1] = env.MaxX;
		extent[2] = env.MinY;
		extent[3] = env.MaxY;
	}

	public abstract int GetGeometryCount();

	public abstract OGRGeometry GetGeometryRef(int i);

	public abstract int GetPointCount();

	public abstract void getEnvelope(OGREnvelope psEnvelope);

	public abstract double GetX(int i);

	public abstract double GetY(int i);

	public abstract double GetZ(int i);

}

/*
 * An axis-aligned bounding box given by public minimum and maximum X and Y values.
 */
package dk.sybemex.s57;

public class OGREnvelope {

	public double MinX;
	public double MaxX;
	public double MinY;
	public double MaxY;

}

/*
 * Collection of OGRPoint objects in insertion order. Its point accessors index the list directly,
 * so point i is member i and GetPointCount equals GetGeometryCount. getGeometryRef and
 * GetGeometryRef return the same member.
 */
package dk.sybemex.s57;

import java.util.ArrayList;
import java.util.List;

public class OGRMultiPoint extends OGRGeometry {

	List<OGRPoint> points = new ArrayList<OGRPoint>();

	public OGRGeometry getGeometryRef(int i) {
		return points.get(i);
	}

	public int getNumGeometries() {
		return points.size();
	}

	public void addGeometryDirectly(OGRPoint point) {
		points.add(point);
	}

	@Override
	public int getGeometryType() {
		return OGRwkbGeometryType.wkbMultiPoint.getNumber();
	}

	@Override
	public String toString() {
		String result = "";
		for (OGRPoint p : points) {
			result += p;
		}

		return result;
	}

	/**
	 * Unions the members' single-point boxes, which gives the minimum and maximum of their
	 * coordinates. For example, points (1,5) and (3,2) give x 1..3 and y 2..5. With no points, the
	 * envelope is left unchanged.
	 */
	@Override
	public void getEnvelope(OGREnvelope psEnvelope) {
		OGREnvelope oGeomEnv = new OGREnvelope();

		if (points.size() == 0) {
			return;
		}

		points.get(0).getEnvelope(psEnvelope);

		for (int iGeom = 1; iGeom < points.size(); iGeom++) {
			points.get(iGeom).getEnvelope(oGeomEnv);

			if (psEnvelope.MinX > oGeomEnv.MinX) {
				psEnvelope.MinX = oGeomEnv.MinX;
			}
			if (psEnvelope.MinY > oGeomEnv.MinY) {
				psEnvelope.MinY = oGeomEnv.MinY;
			}
			if (psEnvelope.MaxX < oGeomEnv.MaxX) {
				psEnvelope.MaxX = oGeomEnv.MaxX;
			}
			if (psEnvelope.MaxY < oGeomEnv.MaxY) {
				psEnvelope.MaxY = oGeomEnv.MaxY;
			}
		}
	}

	@Override
	public int GetPointCount() {
		return points.size();
	}

	@Override
	public int GetGeometryCount() {		
		return points.size();
	}

	@Override
	public double GetX(int i) {
		return points.get(i).x;
	}

	@Override
	public double GetY(int i) {
		return points.get(i).y;
	}

	/**
	 * z is 0 for members built with the two-argument constructor.
	 */
	@Override
	public double GetZ(int i) {
		return points.get(i).z;
	}

	@Override
	public OGRGeometry GetGeometryRef(int i) {
		return points.get(i);
	}
}

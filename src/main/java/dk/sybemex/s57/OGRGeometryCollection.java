/*
 * Collection geometry that holds line strings in insertion order, with a bounding box that is the
 * union of theirs. Coordinates are not exposed directly: callers walk the members with
 * GetGeometryRef up to GetGeometryCount and read the points from each.
 */
package dk.sybemex.s57;

import java.util.ArrayList;
import java.util.List;

public class OGRGeometryCollection extends OGRGeometry {

	List<OGRGeometry> geoms = new ArrayList<OGRGeometry>();

	public void addGeometryDirectly(OGRLineString poLine) {
		geoms.add(poLine);
	}

	public int GetNumGeometries() {
		return geoms.size();
	}

	@Override
	public OGRGeometry GetGeometryRef(int edge) {
		return geoms.get(edge);
	}

	@Override
	public int getGeometryType() {
		return OGRwkbGeometryType.wkbGeometryCollection.getNumber();
	}

	@Override
	public int GetGeometryCount() {
		return GetNumGeometries();
	}

	/**
	 * Starts from the first member's box and widens it with each later one. With no members, the
	 * envelope passed in is left unchanged. For example, members spanning x 0..2 and x 1..5 give x
	 * 0..5.
	 */
	@Override
	public void getEnvelope(OGREnvelope psEnvelope) {
		OGREnvelope oGeomEnv = new OGREnvelope();

		if (geoms.size() == 0) {
			return;
		}

		geoms.get(0).getEnvelope(psEnvelope);

		for (int iGeom = 1; iGeom < geoms.size(); iGeom++) {
			geoms.get(iGeom).getEnvelope(oGeomEnv);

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
		return 0;
	}

	@Override
	public double GetX(int i) {
		return 0;
	}

	@Override
	public double GetY(int i) {
		return 0;
	}

	@Override
	public double GetZ(int i) {
		return 0;
	}
}

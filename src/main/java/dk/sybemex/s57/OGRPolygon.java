/*
 * Polygon stored as a list of linear rings in the order they were added. Its own point accessors
 * return 0, so callers take each ring through GetGeometryRef and read that ring's coordinates.
 */
package dk.sybemex.s57;

import java.util.ArrayList;
import java.util.List;

public class OGRPolygon extends OGRGeometry {
	private List<OGRLinearRing> rings;
	{
		rings = new ArrayList<OGRLinearRing>();
	}

	/**
	 * Counts every ring added, including the first one.
	 */
	public int getNumInteriorRings() {
		return rings.size();
	}

	public void addRingDirectly(OGRLinearRing poRing) {
		rings.add(poRing);
	}

	@Override
	public String toString() {
		String result = "POLYGON(";
		for (OGRLinearRing r : rings) {
			result += "(" + r + ")";
		}
		result += ")\n\n";

		return result;
	}

	@Override
	public int getGeometryType() {
		return OGRwkbGeometryType.wkbPolygon.getNumber();
	}

	/**
	 * Unions the ring envelopes: starts from ring 0 and widens with each further ring. For
	 * example, rings spanning y 0..4 and y -1..2 give y -1..4. With no rings, the envelope is left
	 * unchanged.
	 */
	@Override
	public void getEnvelope(OGREnvelope psEnvelope) {
		OGREnvelope oRingEnv = new OGREnvelope();

		if (rings.size() == 0) {
			return;
		}

		rings.get(0).getEnvelope(psEnvelope);

		for (int iRing = 1; iRing < rings.size(); iRing++) {
			rings.get(iRing).getEnvelope(oRingEnv);

			if (psEnvelope.MinX > oRingEnv.MinX) {
				psEnvelope.MinX = oRingEnv.MinX;
			}
			if (psEnvelope.MinY > oRingEnv.MinY) {
				psEnvelope.MinY = oRingEnv.MinY;
			}
			if (psEnvelope.MaxX < oRingEnv.MaxX) {
				psEnvelope.MaxX = oRingEnv.MaxX;
			}
			if (psEnvelope.MaxY < oRingEnv.MaxY) {
				psEnvelope.MaxY = oRingEnv.MaxY;
			}
		}
	}

	@Override
	public int GetGeometryCount() {
		return rings.size();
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

	@Override
	public OGRGeometry GetGeometryRef(int i) {
		return rings.get(i);
	}

	/**
	 * Releases each ring's points through OGRLinearRing.clearData; the rings themselves stay in
	 * the list.
	 */
	public void clearData() {
		for (OGRLinearRing r : rings) {
			r.clearData();
		}		
	}
}

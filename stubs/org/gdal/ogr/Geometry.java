// Stand-in for GDAL's Java bindings (org.gdal.ogr.Geometry): only the members this project calls,
// handed on to dk.sybemex.s57.OGRGeometry.
package org.gdal.ogr;

import dk.sybemex.s57.OGRGeometry;

public class Geometry {

	private final OGRGeometry geom;

	Geometry(OGRGeometry geom) {
		this.geom = geom;
	}

	public int GetGeometryType() {
		return geom.getGeometryType();
	}

	public String GetGeometryName() {
		return geom.GetGeometryName();
	}

	public void GetEnvelope(double[] extent) {
		geom.GetEnvelope(extent);
	}

	public int GetGeometryCount() {
		return geom.GetGeometryCount();
	}

	public Geometry GetGeometryRef(int i) {
		return new Geometry(geom.GetGeometryRef(i));
	}

	public int GetPointCount() {
		return geom.GetPointCount();
	}

	public double GetX(int i) {
		return geom.GetX(i);
	}

	public double GetY(int i) {
		return geom.GetY(i);
	}

	public double GetZ(int i) {
		return geom.GetZ(i);
	}

	/**
	 * Does nothing in this stub, unlike GDAL's bindings, where delete frees the native geometry.
	 */
	public void delete() {
	}
}

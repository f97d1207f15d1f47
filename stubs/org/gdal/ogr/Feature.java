// Stand-in for GDAL's Java bindings (org.gdal.ogr.Feature): only the members this project calls,
// handed on to the feature that dk.sybemex.s57's reader made.
package org.gdal.ogr;

import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRGeometry;

public class Feature {

	private final OGRFeature feature;

	Feature(OGRFeature feature) {
		this.feature = feature;
	}

	public FeatureDefn GetDefnRef() {
		return new FeatureDefn(feature.getDefnRef());
	}

	public long GetFID() {
		return feature.GetFID();
	}

	public int GetFieldIndex(String name) {
		return feature.getDefnRef().getFieldIndex(name);
	}

	public String GetFieldAsString(int i) {
		return feature.GetFieldAsString(i);
	}

	/**
	 * As GDAL's Java bindings do, an absent field reads as null.
	 */
	public String GetFieldAsString(String name) {
		return feature.GetFieldAsString(name);
	}

	public int GetFieldAsInteger(String name) {
		return feature.getFieldAsInteger(name);
	}

	public double GetFieldAsDouble(String name) {
		return feature.GetFieldAsDouble(name);
	}

	public void SetField(String name, String value) {
		feature.SetField(name, value);
	}

	public Geometry GetGeometryRef() {
		OGRGeometry geom = feature.GetGeometryRef();
		return geom == null ? null : new Geometry(geom);
	}

	public void delete() {
	}
}

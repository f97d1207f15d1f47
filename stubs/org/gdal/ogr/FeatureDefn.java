// Stand-in for GDAL's Java bindings (org.gdal.ogr.FeatureDefn): only the members this project
// calls, handed on to dk.sybemex.s57.OGRFeatureDefn.
package org.gdal.ogr;

import dk.sybemex.s57.OGRFeatureDefn;

public class FeatureDefn {

	private final OGRFeatureDefn defn;

	FeatureDefn(OGRFeatureDefn defn) {
		this.defn = defn;
	}

	public String GetName() {
		return defn.GetName();
	}

	public int GetFieldCount() {
		return defn.GetFieldCount();
	}

	public FieldDefn GetFieldDefn(int i) {
		return new FieldDefn(defn.GetFieldDefn(i));
	}

	public int GetFieldIndex(String name) {
		return defn.getFieldIndex(name);
	}
}

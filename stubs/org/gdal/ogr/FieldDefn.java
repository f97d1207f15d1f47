// Stand-in for GDAL's Java bindings (org.gdal.ogr.FieldDefn): only the members this project
// calls, handed on to dk.sybemex.s57.OGRFieldDefn.
package org.gdal.ogr;

import dk.sybemex.s57.OGRFieldDefn;
import dk.sybemex.s57.OGRFieldType;

public class FieldDefn {

	private final OGRFieldDefn defn;

	FieldDefn(OGRFieldDefn defn) {
		this.defn = defn;
	}

	public String GetNameRef() {
		return defn.GetName();
	}

	public int GetFieldType() {
		return defn.GetType().getNumber();
	}

	/**
	 * OGR's type names: the constant's name without its "OFT" prefix (Integer, Real, String...).
	 */
	public String GetFieldTypeName(int type) {
		for (OGRFieldType t : OGRFieldType.values()) {
			if (t.getNumber() == type) {
				return t.name().substring(3);
			}
		}
		return "(unknown)";
	}
}

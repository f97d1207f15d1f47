/*
 * Describes the schema of one kind of feature: a name, an ordered list of field definitions and a
 * geometry type. Fields are added with AddFieldDefn, then found by name through getFieldIndex, and
 * that position is passed to GetFieldDefn.
 */
package dk.sybemex.s57;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

public class OGRFeatureDefn {

	private static final Logger log = Logger.getLogger(OGRFeature.class.getName());
	String name;
	List<OGRFieldDefn> fieldDefs = new ArrayList<OGRFieldDefn>();
	OGRwkbGeometryType geomType;

	public OGRFeatureDefn(String name) {
		this.name = name;
	}

	public int GetFieldCount() {
		return fieldDefs.size();
	}

	public String GetName() {
		return name;
	}

	/**
	 * Linear scan by exact, case-sensitive name. The first match wins, since AddFieldDefn does not
	 * reject duplicate names. A miss returns -1, which GetFieldDefn would reject with an
	 * IndexOutOfBoundsException.
	 */
	public int getFieldIndex(String pszAcronym) {
		for (int i = 0; i < fieldDefs.size(); i++) {
			if (fieldDefs.get(i).name.equals(pszAcronym)) {
				return i;
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("(" + name + "): Field def for " + pszAcronym + " not found");
		}
		return -1;
	}

	public OGRFieldDefn GetFieldDefn(int field) {
		return fieldDefs.get(field);
	}

	public OGRwkbGeometryType GetGeomType() {
		return geomType;
	}

	public void AddFieldDefn(OGRFieldDefn field) {
		fieldDefs.add(field);
	}

	public void SetGeomType(OGRwkbGeometryType type) {
		geomType = type;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}

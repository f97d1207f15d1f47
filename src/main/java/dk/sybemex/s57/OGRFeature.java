/*
 * A feature made of a shared OGRFeatureDefn, an id, a geometry and a list of typed field values
 * that line up by index with the definition's fields. Each value read or write goes through
 * field(i), which pads the list with empty string fields when the shared definition has grown
 * since this feature was built. Setting an unknown name as a string appends a new string field to
 * the shared definition, so other features using that definition gain the field and pad it on
 * access. Name lookups use getFieldIndex, where -1 means the name is absent.
 */
package dk.sybemex.s57;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OGRFeature {
	private static final Logger log = Logger.getLogger(OGRFeature.class
			.getName());

	private OGRFeatureDefn definition;
	private long fid;
	private List<OGRField> fields = new ArrayList<OGRField>();
	private OGRGeometry geom;

	public OGRFeature(OGRFeatureDefn poDefn) {
		this.definition = poDefn;
		for (int i = 0; i < definition.GetFieldCount(); i++) {
			OGRFieldDefn fieldDef = definition.GetFieldDefn(i);
			OGRField f = null;
			// Integer fields start at 0, real fields start unset and string fields start as "".
			switch (fieldDef.fieldType) {
			case OFTInteger:
				f = new OGRIntField(0);
				break;
			case OFTReal:
				f = new OGRDoubleField();
				break;
			case OFTString:
				f = new OGRStringField("");
				break;
			default:
			}
			// An entry is added for every definition field, so list index i stays in line with
			// definition field i.
			fields.add(f);
		}
	}

	public OGRFeatureDefn getDefnRef() {
		return definition;
	}

	public OGRGeometry GetGeometryRef() {
		return geom;
	}

	public long GetFID() {
		return fid;
	}

	public void setFID(long fid) {
		this.fid = fid;
	}

	/**
	 * Fields added to the shared definition after this feature was made (SetField by a new name)
	 * are empty strings here.
	 */
	private OGRField field(int i) {
		// Example: the definition has 5 fields and this list holds 3, so field(4) appends string
		// fields at positions 3 and 4 and returns the last one.
		while (fields.size() <= i)
			fields.add(new OGRStringField(""));
		return fields.get(i);
	}

	public OGRField GetRawFieldRef(int i) {
		return field(i);
	}

	public void SetField(int i, OGRField field) {
		// Replaces the object at i, so the stored field type can differ from the one the
		// constructor chose.
		fields.set(i, field);
	}

	public void SetGeometry(OGRGeometry geom) {
		this.geom = geom;
	}

	public void SetField(String s, double val) {
		int i = definition.getFieldIndex(s);
		if (i != -1) {
			field(i).setValue(val);
		} else {
			// An unknown name is only logged and the value dropped, unlike SetField(String,
			// String), which adds the field.
			log.error("Could not set field " + s + "=" + val);
		}
	}

	public void SetFID(long featureId) {
		this.fid = featureId;
	}

	public int getFieldAsInteger(String name) {
		int i = definition.getFieldIndex(name);
		if (i != -1) {
			return field(i).asInt();
		} else {
			if (log.isDebugEnabled())
				log.debug("no field " + name + " returning 0");
			// A missing name returns 0, the same as a field whose value really is 0.
			return 0;
		}
	}

	public void SetField(int field, int value) {
		field(field).setValue(value);
	}

	public void SetField(int field, String pszValue) {
		try {
			field(field).setValue(pszValue);
		} catch (RuntimeException e) {
			OGRFieldDefn fieldDef = definition.GetFieldDefn(field);
			log.error(String.format("Error setting field %d to %s def is %s",
					field, pszValue, fieldDef));
			throw e;
		}
	}

	public void SetField(String name, String value) {
		int i = definition.getFieldIndex(name);
		if (i != -1) {
			field(i).setValue(value);
		} else {
			log.debug("Adding field and value dynamically " + name + "="
					+ value);
			// The new string definition goes at the end, so its index is GetFieldCount()-1. For
			// example, with 4 fields the new one is index 4, and field(4) pads the list to create
			// it.
			definition.AddFieldDefn(new OGRFieldDefn(name,
					OGRFieldType.OFTString));
			field(definition.GetFieldCount() - 1).setValue(value);
		}
	}

	public void SetField(String name, List<String> papszRefs) {
		throw new RuntimeException();
	}

	public void SetField(String name, int refCount, int[] panRIND) {
		throw new RuntimeException();
	}

	public void SetGeometryDirectly(OGRGeometry geom) {
		this.geom = geom;
	}

	public String toString() {
		String result = "OGRFeature(" + definition.name + "):" + fid + "\n";
		// Loops over the definition's count, so calling field(i) here also pads this feature's
		// list as a side effect.
		for (int i = 0; i < definition.GetFieldCount(); i++) {
			OGRFieldDefn fieldDef = definition.GetFieldDefn(i);
			OGRField f = field(i);
			result += "  " + fieldDef.name + " (" + fieldDef.fieldType + ") = "
					+ f + "\n";
		}
		if (geom != null)
			result += "  " + geom;
		result += "\n\n";
		return result;
	}

	public String GetFieldAsString(int i) {
		return field(i).asString();
	}

	public String GetFieldAsString(String name) {
		int i = definition.getFieldIndex(name);
		if (i != -1) {
			return field(i).asString();
		} else {
			// Returns null for an unknown name, while GetFieldAsDouble logs an error and returns 0
			// and getFieldAsInteger returns 0.
			return null;
		}
	}

	public float GetFieldAsDouble(String name) {
		int i = definition.getFieldIndex(name);
		if (i != -1) {
			// The field's asDouble returns a float, so the value keeps only float precision.
			return field(i).asDouble();
		} else {
			log.error("Field " + name + " not found returning 0");
			return 0;
		}
	}

}

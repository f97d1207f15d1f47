/*
 * Holds a field's name and value type; SetType can change the type after construction, while the
 * name stays fixed.
 */
package dk.sybemex.s57;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class OGRFieldDefn {
	OGRFieldType fieldType;
	String name;

	/**
	 * The name is compared with equals in OGRFeatureDefn.getFieldIndex, so lookups must match it
	 * exactly.
	 */
	public OGRFieldDefn(String name, OGRFieldType fieldType) {
		this.name = name;
		this.fieldType = fieldType;
	}

	public OGRFieldDefn(String name, OGRFieldType fieldType, int width,
			int precision) {
		this.name = name;
		this.fieldType = fieldType;
	}

	public OGRFieldType GetType() {
		return fieldType;
	}

	public void SetType(OGRFieldType fieldType) {
		this.fieldType = fieldType;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	public String GetName() {
		return name;
	}
	
	
}

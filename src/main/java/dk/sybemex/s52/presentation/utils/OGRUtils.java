/*
 * Classifies GDAL/OGR features by the type of their geometry, and renders a feature's definition
 * name, field count, ID and every field as text. The three type tests are independent of each
 * other. Each one reads the feature's geometry reference, so it expects the feature to carry a
 * geometry.
 */
package dk.sybemex.s52.presentation.utils;

import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.ogrConstants;

public class OGRUtils {
	
	/**
	 * Both the 2D and the 2.5D (with Z) line string types count as a line. Multi-line and all
	 * other types return false.
	 */
	public static boolean isLine(Feature f) {
		int eType = f.GetGeometryRef().GetGeometryType();
		return ((ogrConstants.wkbLineString25D == eType) || (ogrConstants.wkbLineString == eType));
	}
	
	public static boolean isPoint(Feature f) {
		int eType = f.GetGeometryRef().GetGeometryType();
		return ((ogrConstants.wkbPoint25D == eType) || (eType == ogrConstants.wkbPoint));
	}
	
	public static boolean isPolygon(Feature f) {
		int eType = f.GetGeometryRef().GetGeometryType();
		return ((ogrConstants.wkbPolygon25D == eType) || (ogrConstants.wkbPolygon == eType));
	}
	
	/**
	 * Every line ends in "<br>\n", so the text reads as HTML and as plain text. Fields are listed
	 * in index order with their name, type name, numeric type code and value read as a string.
	 */
	public static String dumpFeatureData(Feature feature) {
	    
	    String res = "";
	    
	    // All features take a definition, so we look it up
	    FeatureDefn feature_defn = feature.GetDefnRef();
	    
	    res += "Feature definition's name: " + feature_defn.GetName() + "<br>\n";
	    res += "Nr of fields: " + feature_defn.GetFieldCount() + "<br>\n";
	    res += "Feature ID: "+ feature.GetFID() + "<br>\n";
	    for (int i = 0; i < feature_defn.GetFieldCount(); i++) {
	        res += "Field " + i + "<br>\n";
	        FieldDefn field_defn = feature_defn.GetFieldDefn(i);
	        res += "  Field name: " + field_defn.GetNameRef() + "<br>\n";
	        int type = field_defn.GetFieldType();
	        res += "  Field type: " + field_defn.GetFieldTypeName(type) + " (" + type + ")<br>\n";
	        String field = feature.GetFieldAsString(i);
	        res += "  Field value: " + field + "<br>\n";
	    }
	    
	    return res;
	}

}

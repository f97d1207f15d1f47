// Stand-in for GDAL's Java bindings (org.gdal.ogr): the constants this project uses, with OGR's
// numbers, as dk.sybemex.s57.OGRwkbGeometryType gives them.
package org.gdal.ogr;

import dk.sybemex.s57.OGRwkbGeometryType;

public interface ogrConstants {

	int wkbPoint = OGRwkbGeometryType.wkbPoint.getNumber();
	int wkbLineString = OGRwkbGeometryType.wkbLineString.getNumber();
	int wkbPolygon = OGRwkbGeometryType.wkbPolygon.getNumber();
	int wkbMultiPoint = OGRwkbGeometryType.wkbMultiPoint.getNumber();
	int wkbMultiLineString = OGRwkbGeometryType.wkbMultiLineString.getNumber();
	int wkbGeometryCollection = OGRwkbGeometryType.wkbGeometryCollection.getNumber();
	int wkbNone = OGRwkbGeometryType.wkbNone.getNumber();
	int wkbPoint25D = OGRwkbGeometryType.wkbPoint25D.getNumber();
	int wkbLineString25D = OGRwkbGeometryType.wkbLineString25D.getNumber();
	int wkbPolygon25D = OGRwkbGeometryType.wkbPolygon25D.getNumber();
}

package dk.sybemex.s57;

import org.apache.log4j.Logger;

/**
 * Builds the feature definitions (layers) of S-57 data: one per object class, per geometry type,
 * per vector primitive, and the DSID definition.
 */
public class S57FeatureDefinitions {
	private static final Logger log = Logger.getLogger(S57FeatureDefinitions.class.getName());

	/** Definition named after the class's acronym with the standard fields and the class's attributes; null for an unknown class. */
	public static OGRFeatureDefn S57GenerateObjectClassDefn(S57ClassRegistrar poCR, int nOBJL, int nOptionFlags) {
		if (!poCR.SelectClass(nOBJL))
			return null;
		OGRFeatureDefn poFDefn = new OGRFeatureDefn(poCR.GetAcronym());
		String[] papszGeomPrim = poCR.GetPrimitives();
		if (papszGeomPrim.length == 0)
			poFDefn.SetGeomType(OGRwkbGeometryType.wkbNone);
		else if (papszGeomPrim.length > 1)
			poFDefn.SetGeomType(OGRwkbGeometryType.wkbUnknown);
		else if (papszGeomPrim[0].equals("Point"))
			poFDefn.SetGeomType(poCR.GetAcronym().equals("SOUNDG") ? OGRwkbGeometryType.wkbMultiPoint25D
					: OGRwkbGeometryType.wkbPoint);
		else if (papszGeomPrim[0].equals("Area"))
			poFDefn.SetGeomType(OGRwkbGeometryType.wkbPolygon);
		else
			poFDefn.SetGeomType(OGRwkbGeometryType.wkbLineString);

		S57GenerateStandardAttributes(poFDefn);
		for (String pszAcronym : poCR.GetAttributeList()) {
			S57Attribute a = poCR.FindAttrByAcronym(pszAcronym);
			if (a == null) {
				log.debug("Can't find attribute " + pszAcronym + " of class " + poCR.GetAcronym());
				continue;
			}
			// E = enumerated, I = integer, F = float; lists (L), codes (A) and text (S) are strings
			OGRFieldType type = a.Attributetype == 'E' || a.Attributetype == 'I' ? OGRFieldType.OFTInteger
					: a.Attributetype == 'F' ? OGRFieldType.OFTReal : OGRFieldType.OFTString;
			poFDefn.AddFieldDefn(new OGRFieldDefn(pszAcronym, type));
		}
		return poFDefn;
	}

	/** Definition for one geometry type, used when no object class catalogue is at hand ("Generic" for unknown). */
	public static OGRFeatureDefn S57GenerateGeomFeatureDefn(OGRwkbGeometryType eGType, int nOptionFlags) {
		String name = eGType == OGRwkbGeometryType.wkbPoint ? "Point"
				: eGType == OGRwkbGeometryType.wkbLineString ? "Line"
				: eGType == OGRwkbGeometryType.wkbPolygon ? "Area"
				: eGType == OGRwkbGeometryType.wkbNone ? "Meta" : "Generic";
		OGRFeatureDefn poFDefn = new OGRFeatureDefn(name);
		poFDefn.SetGeomType(eGType);
		S57GenerateStandardAttributes(poFDefn);
		return poFDefn;
	}

	/** Definition for the vector records of one kind (RCNM 110, 120, 130 or 140). */
	public static OGRFeatureDefn S57GenerateVectorPrimitiveFeatureDefn(int nRCNM, int nOptionFlags) {
		OGRFeatureDefn poFDefn;
		if (nRCNM == Constants.RCNM_VI || nRCNM == Constants.RCNM_VC) {
			poFDefn = new OGRFeatureDefn(nRCNM == Constants.RCNM_VI ? Constants.OGRN_VI : Constants.OGRN_VC);
			poFDefn.SetGeomType(OGRwkbGeometryType.wkbPoint);
		} else if (nRCNM == Constants.RCNM_VE) {
			poFDefn = new OGRFeatureDefn(Constants.OGRN_VE);
			poFDefn.SetGeomType(OGRwkbGeometryType.wkbLineString);
		} else if (nRCNM == Constants.RCNM_VF) {
			poFDefn = new OGRFeatureDefn(Constants.OGRN_VF);
			poFDefn.SetGeomType(OGRwkbGeometryType.wkbPolygon);
		} else {
			return null;
		}
		for (String s : new String[] { "RCNM", "RCID", "RVER", "RUIN" })
			poFDefn.AddFieldDefn(new OGRFieldDefn(s, OGRFieldType.OFTInteger));
		return poFDefn;
	}

	/** The DSID definition: the subfields of the DSID, DSSI and DSPM fields. */
	public static OGRFeatureDefn S57GenerateDSIDFeatureDefn() {
		OGRFeatureDefn poFDefn = new OGRFeatureDefn("DSID");
		poFDefn.SetGeomType(OGRwkbGeometryType.wkbNone);
		// ":S" marks a string, ":R" a real, the rest are integers
		for (String f : ("DSID_EXPP DSID_INTU DSID_DSNM:S DSID_EDTN:S DSID_UPDN:S DSID_UADT:S DSID_ISDT:S"
				+ " DSID_STED:R DSID_PRSP DSID_PSDN:S DSID_PRED:S DSID_PROF DSID_AGEN DSID_COMT:S DSSI_DSTR"
				+ " DSSI_AALL DSSI_NALL DSSI_NOMR DSSI_NOCR DSSI_NOGR DSSI_NOLR DSSI_NOIN DSSI_NOCN DSSI_NOED"
				+ " DSSI_NOFA DSPM_HDAT DSPM_VDAT DSPM_SDAT DSPM_CSCL DSPM_DUNI DSPM_HUNI DSPM_PUNI DSPM_COUN"
				+ " DSPM_COMF DSPM_SOMF DSPM_COMT:S").split(" ")) {
			String[] p = f.split(":");
			poFDefn.AddFieldDefn(new OGRFieldDefn(p[0], p.length == 1 ? OGRFieldType.OFTInteger
					: p[1].equals("S") ? OGRFieldType.OFTString : OGRFieldType.OFTReal));
		}
		return poFDefn;
	}

	/** The feature record fields every object class has. */
	private static void S57GenerateStandardAttributes(OGRFeatureDefn poFDefn) {
		for (String s : new String[] { "RCID", "PRIM", "GRUP", "OBJL", "RVER", "AGEN", "FIDN", "FIDS" })
			poFDefn.AddFieldDefn(new OGRFieldDefn(s, OGRFieldType.OFTInteger));
		poFDefn.AddFieldDefn(new OGRFieldDefn("LNAM", OGRFieldType.OFTString));
	}
}

/*
 * Builds S-52 drawing-instruction strings such as ";SY(...)", ";LS(...)", ";LC(...)", ";AC(...)",
 * ";AP(...)", ";OP(...)" and ";TX(...)" for one S-57 feature, picking a conditional symbology
 * procedure by its name in CSCommandToHpgl. Each procedure reads the feature's attributes as
 * strings, compares them with the thresholds held by the S52MarinerParam singleton (safety,
 * shallow and deep contours, safety depth, display switches) and joins the fragments in a fixed
 * order. Obstructions and wrecks also query touching features through S52Layer.ogrTouche and share
 * the helpers DEPVAL01, UDWHAZ03, SNDFRM02 and QUAPNT01. The static _ptList remembers features
 * already placed, so LIGHTS05 and TOPMAR01 give results that depend on the order in which features
 * are symbolized. Nothing in this class empties that list, and some procedures write fields such
 * as SECTR2, SCAMIN, extend_arc_radius or faint_light back into the feature.
 */
package dk.sybemex.s52.pure.presentation;

import dk.sybemex.s52.presentation.S52MarinerParam;
import dk.sybemex.s52.presentation.S52PresentationLibrary;
import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRwkbGeometryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Holds no instance state: every member is static, and the only mutable data is the shared
 * _ptList, so calls from different threads touch the same lists.
 */
public class S52ConditionalSymbologyV2 {
	/**
	 * Marks a depth that is not known; it has the same value as the Double.MAX_VALUE literals used
	 * in OBSTRN04, so the two compare equal.
	 */
	private static final double UNKNOWN = Double.MAX_VALUE;

	/** Debug, change level in log4j.properties */
	private static final Logger log =
			Logger.getLogger(S52ConditionalSymbologyV2.class.getName());

	/** Pre compiled regex for comma splitting */
	static final Pattern commaPat = Pattern.compile(",");

	/* Object classes (OBJL) used by the conditional symbology */
	static final int COALNE = 30; /* Coastline */
	/**
	 * OBJL values that are compared with the integer parsed from a feature's OBJL field; a feature
	 * whose OBJL text differs from these numbers simply takes the general branch.
	 */
	static final int DEPARE = 42; /* Depth area */
	static final int DEPCNT = 43; /* Depth contour */
	static final int DRGARE = 46; /* Dredged area */
	static final int UWTROC = 153; /* Underwater/awash rock */
	static final int WRECKS = 159; /* Wreck */

	/* list of pre-processing check list */
	static final int LIGHTLIST = 0;
	/**
	 * Indices into _ptList: LIGHTS05 records all-round lights under LIGHTLIST and sectored lights
	 * under SECTRLIST, while TOPMAR01 only reads FLOATLIST and RIGIDLIST.
	 */
	static final int SECTRLIST = 1;
	static final int FLOATLIST = 2;
	static final int RIGIDLIST = 3;

	/**
	 * Calls the correct function for conditional symbology
	 * and returns the corresponding HPGL string.
	 * Returns empty string if CSCmd does not match any of the
	 * implemented conditional symbology commands.
	 */
	public static String CSCommandToHpgl(String CScmd, S52Poly poly) {

		// Get the feature of the polygon
		OGRFeature feature = poly.getFeature();

		// Conditional symbology
		if ("DEPARE02".equals(CScmd))
			return DEPARE02(feature);
		// Names are matched exactly and case-sensitively, with the literal as receiver, so a null
		// CScmd matches nothing and falls through to the NOOP; the first match returns at once.
		if ("DEPCNT03".equals(CScmd))
			return DEPCNT03(feature);
		if ("QUAPOS01".equals(CScmd))
			return QUAPOS01(feature);
		if ("SLCONS03".equals(CScmd))
			return SLCONS03(feature);
		if ("RESTRN01".equals(CScmd))
			return RESTRN01(feature);
		if ("RESARE03".equals(CScmd))
			return RESARE02(feature);
		if ("TOPMAR01".equals(CScmd))
			return TOPMAR01(feature);
		if ("LIGHTS05".equals(CScmd)) {
			String res = LIGHTS05(feature);
			return res;
		}
		if ("OBSTRN05".equals(CScmd))
			return OBSTRN04(feature);
		if ("WRECKS03".equals(CScmd))
			return WRECKS02(feature);
		// Soundings take their depth from the S52Poly rather than from a feature attribute, so
		// SOUNDG02 receives a float that SNDFRM02 then widens to double.
		if("SOUNDG02".equals(CScmd))
			return SOUNDG02(feature, poly.soundingDepth);

		// Not implemented
		log.error("returning NOOP for " + CScmd);
		// An unknown procedure name yields an empty string, so the caller appends no instruction
		// for it; the error log is the only trace.
		return "";
	}

	/* list of pre-processing check list */
    static List<List<OGRFeature>> _ptList = new ArrayList<List<OGRFeature>>();
	/**
	 * Creates exactly four lists in the order of the LIGHTLIST..RIGIDLIST constants 0 to 3; a new
	 * list constant needs one more add here, or _ptList.get throws IndexOutOfBoundsException.
	 */
	static
	{
    _ptList.add(new ArrayList<OGRFeature>());
    _ptList.add(new ArrayList<OGRFeature>());
    _ptList.add(new ArrayList<OGRFeature>());
    _ptList.add(new ArrayList<OGRFeature>());
	}

	final static String version = "3.2.0";

	/**
	 * Return conditional symbology command library version (usefull for
	 * debugging).
	 */
	public static String version() {
		return version;
	}

	/**
	 * _samePtPos - check if two features are in the same position
	 *
	 * @param geoA
	 *            OGR Feature A
	 * @param geoB
	 *            OGR Feature B
	 * @return TRUE: same position FALSE: different positions or the same feature
	 */

	static boolean S57_samePtPos(OGRFeature geoA, OGRFeature geoB) {
		double x, y, z;
		double x1, y1, z1;

		// The same object is not counted as a neighbour of itself, so a feature that is already in
		// a list does not block itself when checked again.
		if (geoA == geoB)
			return false;

		// Position is taken from the first vertex only, and x, y and z must be exactly equal as
		// doubles; coordinates that differ in the last bit count as different places.
		x = geoA.GetGeometryRef().GetX(0);
		y = geoA.GetGeometryRef().GetY(0);
		z = geoA.GetGeometryRef().GetZ(0);
		x1 = geoB.GetGeometryRef().GetX(0);
		y1 = geoB.GetGeometryRef().GetY(0);
		z1 = geoB.GetGeometryRef().GetZ(0);
		if (x == x1 && y == y1 && z == z1) {
			return true;
		}
		return false;
	}

	/**
	 * Scans the chosen list linearly against the new feature. For any list other than SECTRLIST
	 * the first feature at the same spot gives true; for SECTRLIST the result depends on how the
	 * two sectors compare.
	 */
	static boolean _atPtPos(OGRFeature geoNew, int listNm) {
		List<OGRFeature> curntList = _ptList.get(listNm);
		OGRFeature geoOld;
		for (Iterator<OGRFeature> iterator = curntList.iterator(); iterator
				.hasNext();) {
			geoOld = iterator.next();
			if (S57_samePtPos(geoNew, geoOld) == true) {
				log.debug("_atPtPos obj at same pos " + geoNew + " " + listNm);
				// Only the sector list goes on to compare bearings; lights, floating and rigid
				// lists need nothing more than a shared position.
				if (SECTRLIST != listNm)
					return true;

				/*
				 * special case - test for overlap of sectored lights only
				 */
				String Asectr1str = geoOld.GetFieldAsString("SECTR1");
				String Asectr2str = geoOld.GetFieldAsString("SECTR2");
				String Bsectr1str = geoNew.GetFieldAsString("SECTR1");
				String Bsectr2str = geoNew.GetFieldAsString("SECTR2");
				if ((null == Asectr1str) || (null == Asectr1str)
						|| (null == Asectr1str) || null == Asectr1str)
					return false;
				double Asectr1 = Double.parseDouble(Asectr1str);
				double Asectr2 = Double.parseDouble(Asectr2str);
				double Bsectr1 = Double.parseDouble(Bsectr1str);
				double Bsectr2 = Double.parseDouble(Bsectr2str);
				// Sweep is measured clockwise from SECTR1 to SECTR2 and wraps through north, e.g.
				// SECTR1 300 and SECTR2 60 give 60 - 300 + 360 = 120 degrees.
				double Asweep = (Asectr1 > Asectr2) ? Asectr2 - Asectr1 + 360
						: Asectr2 - Asectr1;
				double Bsweep = (Bsectr1 > Bsectr2) ? Bsectr2 - Bsectr1 + 360
						: Bsectr2 - Bsectr1;

				// Overlap is tested on the raw bearings: old sector 10..90 and new 45..120 overlap
				// because 90 > 45 and 10 < 120; the old sweep 80 is at least the new sweep 75, so
				// false is returned, while a wider new sector moves on to the next stored light.
				if (!((Asectr2 <= Bsectr1) || (Asectr1 >= Bsectr2))) {
					// sectors overlap
					if (Asweep >= Bsweep) {
						return false; // new light inside
					}
					continue;
				}
				// Sectors that do not overlap but have equal sweeps are told apart by editing the
				// new feature itself: SECTR2 "120" becomes "119.0", which later reads of SECTR2 on
				// that feature will see.
				if (Asweep == Bsweep) {
					// The new light sector has the same sweep as an existing
					// light: shrink SECTR2 by one degree
					Bsectr2str = "";
					Bsectr2str = "" + (Bsectr2 - 1);
					geoNew.SetField("SECTR2", Bsectr2str);
				}
				return false;
			}
		}

		return false;
	}

	/**
	 * setPtPos - set Point at a new spot (For pre-processing check)
	 *
	 * @param geo
	 *            OGR Feature
	 * @return 1: not added, is at same position 0: point added
	 */
	static int _setPtPos(OGRFeature geo, int listNm) {
		// Returns 1 and leaves the list unchanged when _atPtPos reports a feature already at that
		// spot; otherwise the feature is appended and stays there for all later checks, with 0
		// returned.
		List<OGRFeature> curntList = _ptList.get(listNm);

		// The order matters: the test runs before the add, so a feature is compared only with
		// those recorded earlier.
		if (_atPtPos(geo, listNm) == true) {
			return 1;
		}

		curntList.add(geo);

		return 0;
	}

	/******** Conditional symbology (CS) ********/

	static String DEPARE02(OGRFeature feature) {
		String depare01 = "";
		String drval1str = feature.GetFieldAsString("DRVAL1");
		double drval1 = Double.MAX_VALUE;
		String drval2str = feature.GetFieldAsString("DRVAL2");
		double drval2 = Double.MAX_VALUE;
		// Missing DRVAL1 becomes -1.0 (intertidal side), and missing DRVAL2 becomes DRVAL1 + 0.01,
		// so for DRVAL1 "5" with no DRVAL2 the range is 5 to 5.01 and DRVAL2 stays strictly
		// greater than DRVAL1 for the > tests in _SEABED01.
		drval1 = (null != drval1str && !"".equals(drval1str)) ? Double
				.parseDouble(drval1str) : -1.0;
		drval2 = (null != drval2str && !"".equals(drval2str)) ? Double
				.parseDouble(drval2str) : drval1 + .01; // 1cm over drval1 to be
														// sure not equal
		depare01 = _SEABED01(drval1, drval2);
		log.debug("depare01=" + depare01
				+ " rcid="
				+ feature.GetFieldAsString("RCID")
				+ " drval1="
				+ drval1
				+ " drval2="
				+ drval2);

		// A dredged area keeps its seabed colour from _SEABED01 and gets the DRGARE01 pattern and
		// a dashed CHGRF boundary appended after it.
		int objl = feature.getFieldAsInteger("OBJL");
		if (DRGARE == objl) // Special case, areas with dredged soundings
		// 1) the area fill pattern
		// 2) a dashed boundary line
		{
			depare01 = depare01 + ";AP(DRGARE01)";
			depare01 = depare01 + ";LS(DASH,1,CHGRF)";
			// The test is for a non-null RESTRN, so an empty RESTRN still calls _RESCSP02, which
			// then returns an empty string and adds nothing.
			if (null != feature.GetFieldAsString("RESTRN")) {
				String rescsp02 = _RESCSP02(feature);
				if (null != rescsp02) {
					depare01 = depare01 + rescsp02;
				}
			}
		}
		log.debug("depare01=" + depare01
				+ " rcid="
				+ feature.GetFieldAsString("RCID")
				+ " drval1="
				+ drval1
				+ " drval2="
				+ drval2);

		return depare01;
	}

	static String _SEABED01(double drval1, double drval2) {
		String seabed01 = "";
		// shallow stays true unless the area passes the safety contour (or the deep contour); only
		// then is the DIAMOND1 pattern left off.
		boolean shallow = true;
		String arecol = ";AC(DEPIT)"; // default to intertidal

		// Each later test can overwrite arecol, so the deepest band both limits reach wins. With
		// four shades, shallow 2, safety 10 and deep 30, DRVAL1 12 and DRVAL2 20 go DEPVS, then
		// DEPMS, then DEPMD, stop short of DEPDW, and give ";AC(DEPMD)" with shallow false.
		if ((drval1 >= 0) && (drval2 > 0)) { // outside of the intertidal zone
			arecol = ";AC(DEPVS)";
		}

		// With two shades only the safety contour splits the water: areas reaching it become
		// DEPDW, all others keep DEPIT or DEPVS from the test above.
		if (true == S52MarinerParam.getInstance().isS52_MAR_TWO_SHADES()) { // two
																			// colors
																			// only
			if ((drval1 >= S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR())
					&& (drval2 > S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR())) {
				arecol = ";AC(DEPDW)";
				shallow = false;
			}
		} else {
			if ((drval1 >= S52MarinerParam.getInstance().getS52_MAR_SHALLOW_CONTOUR())
					&& (drval2 > S52MarinerParam.getInstance()
							.getS52_MAR_SHALLOW_CONTOUR()))
				arecol = ";AC(DEPMS)";

			if ((drval1 >= S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR())
					&& (drval2 > S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR())) {
				arecol = ";AC(DEPMD)";
				shallow = false;
			}

			// The deep contour is checked last, so when it lies below the safety contour an area
			// past both ends as DEPDW, not DEPMD.
			if ((drval1 >= S52MarinerParam.getInstance().getS52_MAR_DEEP_CONTOUR())
					&& (drval2 > S52MarinerParam.getInstance().getS52_MAR_DEEP_CONTOUR())) {
				arecol = ";AC(DEPDW)";
				shallow = false;
			}
		}

		seabed01 = arecol;

		/* do we need the 'shallow water' pattern? */
		if ((true == S52MarinerParam.getInstance().isS52_MAR_SHALLOW_PATTERN())
				&& (true == shallow)) {
			seabed01 = seabed01 + ";AP(DIAMOND1)";
		}

		return seabed01;
	}

	static String QUAPOS01(OGRFeature geo) {
		String quapos01 = "";
		// Only 2D and 2.5D line strings go to the line rule; points, polygons and any other
		// geometry type take the point rule.
		int eType = geo.GetGeometryRef().getGeometryType();

		if ((OGRwkbGeometryType.wkbLineString25D.getNumber() == eType)
				|| (OGRwkbGeometryType.wkbLineString.getNumber() == eType)) {
			quapos01 = _QUALIN01(geo);
		} else { // all other geometries
			quapos01 = _QUAPNT01(geo);
		}

		return quapos01;
	}

	static String _QUALIN01(OGRFeature geo) {
		String qualin01 = "";
		String quaposstr = geo.GetFieldAsString("QUAPOS");
		int quapos = 0;
		String line = "";

		// QUAPOS is parsed as a plain integer; a missing or empty value becomes 0, which falls in
		// the accurate range below.
		quapos = ((null == quaposstr) || ("".equals(quaposstr))) ? 0 : Integer.parseInt(quaposstr);
		// Values 0, 1 and 10 or more count as accurate, e.g. QUAPOS "4" takes the low-accuracy
		// branch and "1" keeps the normal coastline.
		if ((quapos < 2) || (quapos >= 10)) { // QUAPOS unset or accurate
			String objlstr = geo.GetFieldAsString("OBJL");
			// Without a low-accuracy QUAPOS, only a coastline with CONRAD "1" gets the extra
			// 3-wide CHMGF line, placed before the normal coastline in the string. Other cases get
			// the plain coastline.
			int objl = (null == objlstr) ? 0 : Integer.parseInt(objlstr);
			if (COALNE == objl) {
				String conradstr = geo.GetFieldAsString("CONRAD");
				if ((null == conradstr) || ("".equals(conradstr))) {
					line = ";LS(SOLD,1,CSTLN)";
				} else if ("1".equals(conradstr)) {
					line = ";LS(SOLD,3,CHMGF);LS(SOLD,1,CSTLN)";
				} else {
					line = ";LS(SOLD,1,CSTLN)";
				}
			} else {
				line = ";LS(SOLD,1,CSTLN)";
			}

		} else { // QUAPOS is coded as low accuracy (2 to 9 inclusive, as throughout this class)
			// For low accuracy the LOWACC21 complex line style replaces the coastline style
			// outright instead of being added to it.
			line = ";LC(LOWACC21)";
		}

		if (null != line) {
			qualin01 = line;
		}
		return qualin01;
	}

	static String _QUAPNT01(OGRFeature geo) {

		String quapnt01 = "";
		boolean accurate = true; // Default is to display symbol
		String quaposstr = geo.GetFieldAsString("QUAPOS");
		// Returns an empty string, not null, for accurate or unset positions, so callers can
		// append its result unchecked; QUAPOS "5" gives ";SY(LOWACC01)".
		int quapos = ((null == quaposstr) || ("".equals(quaposstr))) ? 0 : Integer.parseInt(quaposstr);

		// QUAPOS in 2..9 means not accurate
		if ((null != quaposstr) && (2 <= quapos) && (quapos < 10)) {
			accurate = false;
		}

		if (!accurate)
		{
			quapnt01 = ";SY(LOWACC01)";
		}
		return quapnt01;
	}

	/**
	 * Format 'DEPCNT' incomming 'geo' to HPGL
	 *
	 */
	static String DEPCNT02(OGRFeature geo) {

		String depcnt02 = "";
		boolean safe = false; // Default to unsafe
		String objlstr = "";
		int objl = 0;
		String quaposstr = "";
		int quapos = 0;
		OGRFeature geoTmp;
		double valdco;
		double drval1;
		double drval2;
		double depth_value;

		// An empty OBJL becomes 0 and so never matches DEPARE, which routes the feature to the
		// VALDCO case.
		objlstr = geo.GetFieldAsString("OBJL");
		objl = ((null == objlstr) || ("".equals(objlstr))) ? 0 : Integer
				.parseInt(objlstr);
		int eType = geo.GetGeometryRef().getGeometryType();
		// Case DEPCNT falling on a DEPARE line
		if (((DEPARE == objl) && ((OGRwkbGeometryType.wkbLineString25D.getNumber() == eType) || (OGRwkbGeometryType.wkbLineString.getNumber() == eType)))) {

			drval1 = geo.GetFieldAsDouble("DRVAL1");
			drval2 = geo.GetFieldAsDouble("DRVAL2");

			// A depth-area edge is safe when the safety contour lies within its range: safety 10
			// with DRVAL1 5 and DRVAL2 20 is safe, while DRVAL1 12 is not.
			if (drval1 <= S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()) {
				if (drval2 >= S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()) {
					safe = true;
				}
			} else {
				geoTmp = geo;
			}
			depth_value = drval1;
		} else {
			// Normal case, DEPCNT by itself
			valdco = geo.GetFieldAsDouble("VALDCO");
			depth_value = valdco;
			// A plain contour is safe only when VALDCO equals the safety contour exactly as a
			// double, so a contour at 9.9 with safety 10 is drawn as an ordinary contour.
			if (valdco == S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()) {
				safe = true;
			} else if (valdco > S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()) {
				geoTmp = geo;
			}
		}

		/* draw contour: QUAPOS 2 to 9 gives a dashed line; other values, or no QUAPOS, a solid one */
		quaposstr = geo.GetFieldAsString("QUAPOS");
		quapos = ((null == quaposstr) || ("".equals(quaposstr))) ? 0 : Integer.parseInt(quaposstr);
		// The line style and the safe flag are independent: a low-accuracy safe contour gives
		// ";LS(DASH,2,DEPSC)", an accurate ordinary one ";LS(SOLD,1,DEPCN)".
		if ((2 <= quapos) && (quapos < 10)) {
			if (safe) {
				// Display using ;LS(<style>,<WIDTH>,<COLOUR>)
				 depcnt02 = ";LS(DASH,2,DEPSC)";
			} else {
				depcnt02 = ";LS(DASH,1,DEPCN)";
			}
		}
		else {
			if (safe) {
				depcnt02 = ";LS(SOLD,2,DEPSC)";
			} else {
				depcnt02 = ";LS(SOLD,1,DEPCN)";
			}
		}

		/* apply contour label */
		if (safe) {
			// The label instruction is appended after the line style and depends only on whether
			// the contour is safe.
			depcnt02 = depcnt02 + ";OP(8OD13010)";
		} else {
			depcnt02 = depcnt02 + ";OP(---33020)";
		}

		return depcnt02;
	}

	/**
	 * Format 'depcnt03' incomming 'geo' to HPGL
	 *
	 */
	static String DEPCNT03(OGRFeature geo) {
		// All contours get the same width and colour here; only QUAPOS 2..9 makes them dashed. The
		// depth label comes from SAFCON01, and a missing VALDCO is labelled as 0.
		String depcnt02 = "";

		String quaposstr = geo.GetFieldAsString("QUAPOS");
		if ((null != quaposstr) && !("".equals(quaposstr))) {
			int quapos = Integer.parseInt(quaposstr);
			if ((2 <= quapos) && (quapos < 10)) {
				depcnt02 = ";LS(DASH,1,DEPCN)";
			} else {
				depcnt02 = ";LS(SOLD,1,DEPCN)";
			}
		}
		else {
			depcnt02 = ";LS(SOLD,1,DEPCN)";
		}

		String valdcostr = geo.GetFieldAsString("VALDCO");

		// With VALDCO "12.5" the result is
		// ";LS(SOLD,1,DEPCN);SY(SAFCON21);SY(SAFCON12);SY(SAFCON55)"; a missing VALDCO becomes
		// 0.0, which SAFCON01 turns into ";SY(SAFCON00)".
		double valdco = ((valdcostr == null) || ("".equals(valdcostr))) ? 0.0 : Double
				.parseDouble(valdcostr);
		// SAFCON01 returns an empty string for negative depths or depths above 99999, so such
		// contours get a line with no label.
		depcnt02 = depcnt02 + SAFCON01(valdco);

		return depcnt02;
	}

	static String SLCONS03(OGRFeature geo) {
		int val;
		int quapos;
		String valstr = ""; // general use string
		String cmdw = "";
		String quaposstr = geo.GetFieldAsString("QUAPOS");
		quapos = ((null == quaposstr) || ("".equals(quaposstr))) ? 0 : Integer.parseInt(quaposstr);
		String slcons03 = "";

		/*
		 * if QUAPOS is 'low accuracy', apply LOWACC01
		 */
		int eType = geo.GetGeometryRef().getGeometryType();
		// Point shorelines get only the low-accuracy symbol or nothing, and return before any line
		// style is chosen.
		if ((OGRwkbGeometryType.wkbPoint25D.getNumber() == eType) || (eType == OGRwkbGeometryType.wkbPoint.getNumber())) // symb
																	// as
																	// point
		{
			if ((null != quaposstr) && !"".equals(quaposstr)
					&& ((2 <= quapos) && (quapos < 10))) {
				cmdw = ";SY(LOWACC01)";
				slcons03 = slcons03 + cmdw;
				return slcons03;
			} else {
				return slcons03; /* nothing */
			}
		}

		// Precedence for lines and areas: low-accuracy QUAPOS, then CONDTN, then CATSLC, then
		// WATLEV; the first rule that applies fixes cmdw.
		if ((2 <= quapos) && (quapos < 10)) {
			cmdw = ";LC(LOWACC01)"; /* low accuracy */
		} else {
			// WatLev is overridden by CONDTN, if it exists
			valstr = geo.GetFieldAsString("CONDTN");

			// CONDTN is compared with equals, so only a single value "1" or "2" gives the dashed
			// line; a list such as "1,2" falls through to the CATSLC test.
			if ((null != valstr)
					&& (("1".equals(valstr)) || ("2".equals(valstr)))) {
				cmdw = ";LS(DASH,1,CSTLN)";

			} else {
				// Retrieve CATSLC, if possible
				val = 0;
				valstr = geo.GetFieldAsString("CATSLC");
				val = ((null == valstr) || ("".equals(valstr))) ? 0
						: Integer.parseInt(valstr);
				// CATSLC 6, 15 or 16 gives the widest solid coastline, width 4, whatever WATLEV
				// says.
				if ((null != valstr) && (6 == val || 15 == val || 16 == val)) // CATSLC
																				// 6,
																				// 15
																				// or
																				// 16
				{
					cmdw = ";LS(SOLD,4,CSTLN)";
				} else {
					// Line style according to WATLEV
					valstr = geo.GetFieldAsString("WATLEV");

					// WATLEV "2" and any unlisted value give the same solid width-2 line; only "3"
					// or "4" switch it to dashed.
					if ((null != valstr) && ("2".equals(valstr))) {
						cmdw = ";LS(SOLD,2,CSTLN)";
					} else if ((null != valstr)
							&& (("3".equals(valstr)) || ("4".equals(valstr)))) {
						cmdw = ";LS(DASH,2,CSTLN)";
					} else {
						cmdw = ";LS(SOLD,2,CSTLN)";
					}
				}
			}
		}
		slcons03 = slcons03 + cmdw;

		return slcons03;
	}

	static String LIGHTS05(OGRFeature geo) {
		String lights05 = "";
		String valnmrstr = geo.GetFieldAsString("VALNMR");
		double valnmr = 0.0;
		String catlitstr = geo.GetFieldAsString("CATLIT");

		boolean flare_at_45 = false;
		int extend_arc_radius = 1;

		String sectr1str = "";
		String sectr2str = "";
		double sectr1 = 0.0;
		double sectr2 = 0.0;
		String colourstr = "";
		String orientstr = "";
		double sweep = 0.0;

		valnmr = ((null == valnmrstr) || ("".equals(valnmrstr))) ? 9.0
				: Double.parseDouble(valnmrstr);

		log.debug("catlitstr=" + catlitstr);

		// The CATLIT tests run only when CATLIT is present and non-empty, and each early return
		// skips the sector, colour and text handling below.
		if ((null != catlitstr) && !("".equals(catlitstr))) {

			// A CATLIT list containing 8 or 11 as any element returns just ";SY(LIGHTS82)"; this
			// test runs before the test for 9, so "8,9" gives LIGHTS82.
			if (containsSubString(catlitstr, "8|11")) {
				lights05 = lights05 + ";SY(LIGHTS82)";
				log.debug("lights05=" + lights05);
				return lights05;
			}
			log.debug("advanced light " + catlitstr);

			if (containsSubString(catlitstr, "9")) {
				lights05 = lights05 + ";SY(LIGHTS81)";
				log.debug("lights05=" + lights05);
				return lights05;
			}

			// For CATLIT 1 or 16 with an ORIENT, a dashed black line is put first in the string;
			// orientstr keeps the ORIENT text for the all-round branch below and stays ""
			// otherwise.
			if (containsSubString(catlitstr, "1|16")) {

				orientstr = geo.GetFieldAsString("ORIENT");
				if ((null != orientstr) && !("".equals(orientstr))) {
					lights05 = lights05 + ";LS(DASH,1,CHBLK)";
				}
			}
		}

		colourstr = geo.GetFieldAsString("COLOUR");

		log.debug("colourstr=" + colourstr);
		// A missing COLOUR becomes "12", which matches none of the colour rules in _selSYcol, so
		// the light falls back to ";SY(LITDEF11".
		if ((null == colourstr) || ("".equals(colourstr))) {
			colourstr = "12";
		}

		sectr1str = geo.GetFieldAsString("SECTR1");
		sectr1 = ((null == sectr1str) || ("".equals(sectr1str))) ? 0.0
				: Double.parseDouble(sectr1str);

		sectr2str = geo.GetFieldAsString("SECTR2");
		sectr2 = ((null == sectr2str) || ("".equals(sectr2str))) ? 0.0
				: Double.parseDouble(sectr2str);

		// A light is sectored only when both SECTR1 and SECTR2 are present and non-empty; one
		// missing limit makes it an all-round light.
		if ((null != sectr1str) && (null != sectr2str)
				&& !("".equals(sectr1str)) && !("".equals(sectr2str))) { // sectored
																			// light
			if ((null != sectr1str) && !("".equals(sectr1str))) {
				// SECTR1 350 and SECTR2 20 give 20 - 350 + 360 = 30 degrees; SECTR1 0 and SECTR2
				// 360 give 360.
				sweep = ((sectr1 > sectr2) ? sectr2 - sectr1 + 360 : sectr2
						- sectr1);
			} else {
				sectr1 = 0.0;
				sectr2 = 0.0;
			}
			// Sweeps under one degree or of exactly 360 degrees are drawn as an all-round light
			// with the flare at 135 degrees.
			if ((sweep < 1) || (sweep == 360)) // a zero or 360 degree sector
												// is drawn as an omni light
			{
				String sym;
				// _selSYcol returns an unclosed ";SY(name" so the rotation and closing parenthesis
				// can be appended here, e.g. ";SY(LIGHTS11,135)".
				sym = _selSYcol(colourstr);
				lights05 = lights05 + sym;
				lights05 = lights05 + ",135)";

				if (S52MarinerParam.getInstance().isS52_MAR_SHOW_TEXT()) {
					String litdsn01 = _LITDSN01(geo);
					if (!(null == litdsn01) && !("".equals(litdsn01))) {
						lights05 = lights05 + ";TX('";
						lights05 = lights05 + litdsn01;
						lights05 = lights05 + "',3,2,3,'15110',2,0,CHBLK,23)";
					}

				}
				log.debug("lights05=" + lights05);
				return lights05;
			}
			// Display a sectored light; flag whether another light already
			// occupies this position
			extend_arc_radius = _setPtPos(geo, SECTRLIST);
			if (extend_arc_radius == 1) {
				geo.SetField("extend_arc_radius", "Y");
			} else {
				geo.SetField("extend_arc_radius", "N");
			}
			String litvisstr = geo.GetFieldAsString("LITVIS");
			log.debug("litvisstr=" + litvisstr);

			lights05 = lights05 + ";LS(DASH,1,CHBLK)";

			// LITVIS 3, 7 or 8 gives a black arc and marks the feature with faint_light "Y"; the
			// colour rules below are then skipped.
			if (containsSubString(litvisstr, "3|7|8")) {

				lights05 = lights05 + ";AC(CHBLK)";
				geo.SetField("faint_light", "Y");
			} else {
				String sym = ";AC(CHMGD)";

				// A single colour picks red LITRD for 3, green LITGN for 4 and LITYW for 1, 6 or
				// 11; any other single colour keeps the magenta CHMGD.
				if (!colourstr.contains(",")) {
					if (containsSubString(colourstr, "3")) { // red
						sym = ";AC(LITRD)";
					}
					else
					{
						if (containsSubString(colourstr, "4")) { // green
							sym = ";AC(LITGN)";
						}
						else {
							if (containsSubString(colourstr, "1|6|11")) {
								sym = ";AC(LITYW)";
							}

						}
					}
				}
				else {
					// Only two-colour lists are examined: "1,3" gives LITRD and "1,4" gives LITGN,
					// while lists of three or more colours keep CHMGD.
					if (colourstr.split(",").length == 2){ // limited to two colours

					if (containsSubString(colourstr, "1")
							&& containsSubString(colourstr, "3")) {
						sym = ";AC(LITRD)";
					} else if (containsSubString(colourstr, "1")
							&& containsSubString(colourstr, "4")) {
						sym = ";AC(LITGN)";
					}
					}
				}

				lights05 = lights05 + sym;
			}

			log.debug("lights05=" + lights05);
			return lights05;

		} else { // Not a sector light

			log.debug("not a sector light sectr2str=" + sectr2str
					+ " sectr1str="
					+ sectr1str);

			// The first all-round light at a position gets its flare at 135 degrees; a later one
			// at the same spot gets 45, so the outcome depends on the order of calls.
			flare_at_45 = (_setPtPos(geo, LIGHTLIST) > 0);

			// Directional lights are rotated by their ORIENT text and get a TE label showing the
			// orientation; without ORIENT they are shown as a question mark symbol.
			if (containsSubString(catlitstr, "1|16")) {
				if ((null != orientstr) && !("".equals(orientstr))) {
					String sym = _selSYcol(colourstr);
					lights05 = lights05 + sym;
					lights05 = lights05 + ","+orientstr+")";
					lights05 = lights05
							+ ";TE('%03.0lf deg','ORIENT',3,3,3,'15110',3,1,CHBLK,23)";

				} else {
					lights05 = lights05 + ";SY(QUESMRK1)";
				}
			} else {
				String sym = _selSYcol(colourstr);
				lights05 = lights05 + sym;
				if (flare_at_45) {
					lights05 = lights05 + ",45)";
				} else {
					lights05 = lights05 + ",135)";
				}

			}

			// The text is added only when the mariner's show-text switch is on and _LITDSN01
			// produced something; the two TX forms differ only in their placement arguments,
			// chosen by the flare direction.
			if (S52MarinerParam.getInstance().isS52_MAR_SHOW_TEXT()) {
				String litdsn01 = _LITDSN01(geo);
				if (!(null == litdsn01) && !("".equals(litdsn01))) {
					lights05 = lights05 + ";TX('";
					lights05 = lights05 + litdsn01;

					if (flare_at_45) {
						lights05 = lights05 + "',3,3,3,'15110',2,-1,CHBLK,23)";
					} else {
						lights05 = lights05 + "',3,2,3,'15110',2,0,CHBLK,23)";
					}

				}

			}
			return lights05;
		}
	}

	/*
	 * Alphanumeric description of a light built from CATLIT, LITCHR, COLOUR,
	 * HEIGHT, STATUS and VALNMR
	 */
	static String _LITDSN01(OGRFeature geo) {
		// Builds a text from the attributes in fixed order; CATLIT "1", LITCHR "2", COLOUR "3",
		// HEIGHT "12", STATUS "2" and VALNMR "9" give "Dir Fl R 12m occas9M", as STATUS adds no
		// trailing space.
		String litdsn01 = "";
		String gstr = "";

		String catlitstr = geo.GetFieldAsString("CATLIT");
		String litchrstr = geo.GetFieldAsString("LITCHR");
		String colourstr = geo.GetFieldAsString("COLOUR");
		String statusstr = geo.GetFieldAsString("STATUS");

		// CATLIT
		if (!(null == catlitstr) && !("".equals(catlitstr))) {
			String tmp = null;
			if (catlitstr.matches(",")) {
				log.error("ERROR: more then one 'category of light' (CATLIT)"
						+ ", other not displayed" + "\n");
			}
			// Scanner reads the first comma-separated integer, so only the first CATLIT value is
			// described, and a first token that is not an integer makes nextInt throw
			// InputMismatchException.
			Scanner s = new Scanner(catlitstr).useDelimiter(commaPat);
			switch (s.nextInt()) {
			case 1:
				tmp = "Dir ";
				break;
			case 5:
				tmp = "Aero ";
				break;
			default:
				tmp = "? ";
				log.error("ERROR: no abreviation for CATLIT" + "\n");
				break;
			}
			litdsn01 = litdsn01 + tmp;

		}

		// LITCHR
		if (!(null == litchrstr) && !("".equals(litchrstr))) {
			String tmp = null;

			if (litchrstr.matches(",")) {
				log.error("ERROR: more then one 'light characteristic' (LITCHR)"
						+ ", other not displayed" + "\n");
			}
			Scanner s = new Scanner(litchrstr);
			switch (s.nextInt()) {
			case 1:
				tmp = "F ";
				break;
			case 2:
				tmp = "Fl ";
				break;
			case 3:
				tmp = "LFl ";
				break;
			case 4:
				tmp = "Q ";
				break;
			case 5:
				tmp = "VQ ";
				break;
			case 6:
				tmp = "UQ ";
				break;
			case 7:
				tmp = "Iso ";
				break;
			case 8:
				tmp = "Oc ";
				break;
			case 9:
				tmp = "IQ ";
				break;
			case 10:
				tmp = "IVQ ";
				break;
			case 11:
				tmp = "IUQ ";
				break;
			case 12:
				tmp = "Mo ";
				break;
			case 13:
				tmp = "FFl ";
				break;
			case 14:
				tmp = "Fl+LFl ";
				break;
			case 15:
				tmp = "AlOc Fl ";
				break;
			case 16:
				tmp = "FLFl ";
				break;
			case 17:
				tmp = "AlOc ";
				break;
			case 18:
				tmp = "AlLFl ";
				break;
			case 19:
				tmp = "AlFl ";
				break;
			case 20:
				tmp = "Al ";
				break;
			case 25:
				tmp = "Q+LFl ";
				break;
			case 26:
				tmp = "VQ+LFl ";
				break;
			case 27:
				tmp = "UQ+LFl ";
				break;
			case 28:
				tmp = "Al ";
				break;
			case 29:
				tmp = "AlF Fl ";
				break;
			default:
				tmp = "? ";
				log.error("ERROR: no abreviation for LITCHR" + "\n");
				break;
			}
			litdsn01 = litdsn01 + tmp;

		}

		// COLOUR
		if (!(null == colourstr) && !("".equals(colourstr))) {
			String tmp = null;

			if (colourstr.matches(",")) {
				log.error("ERROR: more then one 'colour' (COLOUR)"
						+ ", other not displayed" + "\n");
			}
			Scanner s = new Scanner(colourstr).useDelimiter(commaPat);
			// COLOUR and STATUS are guarded with hasNextInt, so a non-numeric first value becomes
			// 0 and is written as "? ".
			switch ((s.hasNextInt()) ? s.nextInt() : 0) {
			case 1:
				tmp = "W ";
				break;
			case 3:
				tmp = "R ";
				break;
			case 4:
				tmp = "G ";
				break;
			case 6:
				tmp = "Y ";
				break;
			default:
				tmp = "? ";
				log.error("ERROR: no abreviation for COLOUR" + "\n");
				break;
			}
			litdsn01 = litdsn01 + tmp;

		}

		// HEIGHT => H = n m
		gstr = geo.GetFieldAsString("HEIGHT");
		// HEIGHT is copied as the raw attribute text followed by "m ", without reformatting the
		// number.
		if (!(null == gstr) && !("".equals(gstr))) {
			litdsn01 = litdsn01 + gstr;
			litdsn01 = litdsn01 + "m ";

		}

		// SIGGRP
		gstr = geo.GetFieldAsString("SIGGRP");
		// SIGGRP and SIGPER only produce a log entry and add nothing to the description.
		if (!(null == gstr) && !("".equals(gstr))) {

			log.error("WARNING: SIGGRP not translated into text" + "\n");

		}

		// SIGPER
		gstr = geo.GetFieldAsString("SIGPER");
		if (!(null == gstr) && !("".equals(gstr))) {

			log.error("WARNING: SIGPER not translated into text" + "\n");

		}

		// STATUS
		if (!(null == statusstr) && !("".equals(statusstr))) {
			String tmp = null;
			if (statusstr.matches(",")) {
				log.error("ERROR: more then one 'status' (STATUS)"
						+ ", other not displayed" + "\n");
			}

			Scanner s = new Scanner(statusstr).useDelimiter(commaPat);
			int status = (s.hasNextInt()) ? s.nextInt() : 0;
			switch (status) {
			case 2:
				tmp = "occas";
				break;
			case 7:
				tmp = "temp";
				break;
			case 8:
				tmp = "priv";
				break;
			case 11:
				tmp = "exting";
				break;
			default:
				tmp = "? ";
				log.error("ERROR: no abreviation for STATUS "+statusstr + "\n");
				break;
			}
			litdsn01 = litdsn01 + tmp;

		}

		// VALNMR
		gstr = geo.GetFieldAsString("VALNMR");
		// VALNMR is appended as raw text followed by "M" and ends the description.
		if (!(null == gstr) && !("".equals(gstr))) {
			litdsn01 = litdsn01 + gstr;
			litdsn01 = litdsn01 + "M";

		}
		return litdsn01;
	}

	/**
	 * Returns an unclosed ";SY(name" that the caller completes with a rotation and ")".
	 */
	static String _selSYcol(String buf) {
		String sym = ";SY(LITDEF11";

		// A single value decides by colour: "3" gives LIGHTS11, "4" LIGHTS12 and "1", "6" or "11"
		// LIGHTS13; "12" or any other value keeps LITDEF11.
		if (!buf.contains(",")) {

			if (containsSubString(buf, "3")) { // red
				sym = ";SY(LIGHTS11";
			}
			else if (containsSubString(buf, "4")) { // green
				sym = ";SY(LIGHTS12";
			}
			else if (containsSubString(buf, "1|6|11")) {
				sym = ";SY(LIGHTS13";
			}
		}
		else if (buf.split(",").length == 2){ // limited to two colours
			// Two colours need 1 with 3 or 1 with 4; "3,4" and all lists of three or more keep
			// LITDEF11.
			if (containsSubString(buf, "1")
					&& containsSubString(buf, "3")) {

				sym = ";SY(LIGHTS11";

			} else if (containsSubString(buf, "1")
					&& containsSubString(buf, "4")) {

				sym = ";SY(LIGHTS12";

			}
		}
		return sym;
	}

	static String RESTRN01(OGRFeature geo) {

		// The check is for null only: a null RESTRN gives ";OP(----)", while an empty RESTRN
		// reaches _RESCSP02 and returns "".
		String restrn01str = geo.GetFieldAsString("RESTRN");
		String restrn01 = "";

		if (null != restrn01str) {
			restrn01 = _RESCSP02(geo);
		}
		else {
			restrn01 = ";OP(----)"; /* noop */
		}
		return restrn01;
	}

	/**
	 * Restrictions symbols
	 */
	static String _RESCSP02(OGRFeature geo) {
		String rescsp01 = "";
		String restrnstr;
		String symb = "";
		restrnstr = geo.GetFieldAsString("RESTRN");

		log.debug("RESTRN=" + restrnstr);

		// An empty or missing RESTRN returns "", which DEPARE02 and RESTRN01 append without a
		// further check.
		if (!(null == restrnstr) && !("".equals(restrnstr))) {
			// Groups are tested in order: 7, 10 or 16 first, then 1 or 2, then 3 to 6, then the
			// rest. RESTRN "1,13" has no 7, 10 or 16, contains 1 and no 3 to 6, but contains 13,
			// so it gives ACHRES71.
			if (containsSubString(restrnstr, "7|10|16")) {
				if (containsSubString(restrnstr, "1|2|4|5|6")) {
					symb = ";SY(ENTRES61)";
				} else if (containsSubString(restrnstr,
						"11|12|13|14|15")) {
					symb = ";SY(ENTRES71)";

				} else
				{
					symb = ";SY(ENTRES51)";
				}

			} else if (containsSubString(restrnstr, "1|2")) {
				if (containsSubString(restrnstr, "3|4|5|6")) {
					symb = ";SY(ACHRES61)";

				} else if (containsSubString(restrnstr,
						"11|12|13|14|15")) {
					symb = ";SY(ACHRES71)";

				} else
				{
					symb = ";SY(ACHRES51)";
				}

			} else if (containsSubString(restrnstr, "3|4|5|6")) {
				if (containsSubString(restrnstr,
						"11|12|13|14|15")) {
					symb = ";SY(FSHRES71)";

				} else
				{
					symb = ";SY(FSHRES51)";
				}

			} else {
				if (containsSubString(restrnstr,
						"11|12|13|14|15")) {

					symb = ";SY(INFARE51)";

				} else {
					symb = ";SY(RSRDEF51)";
				}
			}

			rescsp01 = symb;

		}
		return rescsp01;
	}

	/**
	 * Restrictions symbols
	 */
	static String RESARE02(OGRFeature geo) {
		String resare02 = "";
		String restrnstr;
		String catreastr;
		String symb = "";
		String line = "";
		String prio = "";

		// RESTRN decides the family, and CATREA only raises or lowers the variant within it;
		// without RESTRN the symbol comes from CATREA alone.
		restrnstr = geo.GetFieldAsString("RESTRN");
		catreastr = geo.GetFieldAsString("CATREA");
		// RESTRN "7" with CATREA "1" and symbolized boundaries on gives
		// ";OP(6---);LC(CTYARE51);SY(ENTRES61)": the priority first, then the boundary, then the
		// centre symbol.
		if (!(null == restrnstr) && !("".equals(restrnstr))) {
			if (containsSubString(restrnstr, "7|10|16")) {
				if (containsSubString(restrnstr, "1|2|3|4|5|6")) {
					symb = ";SY(ENTRES61)";
				}
				else if (!(null == catreastr) && !("".equals(catreastr))
						&& containsSubString(catreastr, "1|10|11|14|16|23|25|31")) {
					symb = ";SY(ENTRES61)";
				} else if (containsSubString(restrnstr, "11|12|13|14|15")) {
					symb = ";SY(ENTRES71)";
				} else if (!(null == catreastr) && !("".equals(catreastr))
						&& containsSubString(catreastr, "4|5|6|7|12|22|24|26|27|30")) {
					symb = ";SY(ENTRES71)";
				}
				else {
					symb = ";SY(ENTRES51)";
				}

				// The boundary depends only on the mariner's symbolized-boundaries switch: a
				// complex line style for each family when on, a dashed magenta line when off.
				if (S52MarinerParam.getInstance().isS52_MAR_SYMBOLIZED_BND()) {
					line = ";LC(CTYARE51)";
				} else {
					line = ";LS(DASH,2,CHMGD)";
				}
				prio = ";OP(6---)";

			} else if (containsSubString(restrnstr, "1|2")) {
				if (containsSubString(restrnstr, "3|4|5|6")) {
					symb = ";SY(ACHRES61)";
				}
				else if (!(null == catreastr) && !("".equals(catreastr))
						&& containsSubString(catreastr, "1|10|11|14|16|23|25|31")) {
					symb = ";SY(ACHRES61)";
				} else if (containsSubString(restrnstr, "11|12|13|14|15")) {
					symb = ";SY(ACHRES71)";
				} else if (!(null == catreastr) && !("".equals(catreastr))
						&& containsSubString(catreastr, "4|5|6|7|12|22|24|26|27|30")) {
					symb = ";SY(ACHRES71)";
				}
				else {
					symb = ";SY(ACHRES51)";
				}
				if (S52MarinerParam.getInstance().isS52_MAR_SYMBOLIZED_BND()) {
					line = ";LC(ACHRES51)";
				} else {
					line = ";LS(DASH,2,CHMGD)";
				}
				prio = ";OP(6---)";

			} else if (containsSubString(restrnstr, "3|4|5|6")) {
				if (!(null == catreastr) && !("".equals(catreastr))
						&& containsSubString(catreastr, "1|10|11|14|16|23|25|31")) {
					symb = ";SY(FSHRES51)";
				} else if (containsSubString(restrnstr, "11|12|13|14|15")) {
					symb = ";SY(FSHRES71)";
				} else if (!(null == catreastr) && !("".equals(catreastr))
						&& containsSubString(catreastr, "4|5|6|7|12|22|24|26|27|30")) {
					symb = ";SY(FSHRES71)";
				}
				else {
					symb = ";SY(FSHRES51)";
				}
				if (S52MarinerParam.getInstance().isS52_MAR_SYMBOLIZED_BND()) {
					line = ";LC(FSHRES51)";
				} else {
					line = ";LS(DASH,2,CHMGD)";
				}
				prio = ";OP(6---)";

			} else {
				if (containsSubString(restrnstr, "11|12|13|14|15")) {
					symb = ";SY(INFARE51)";

				} else {
					symb = ";SY(RSRDEF51)";
				}
				if (S52MarinerParam.getInstance().isS52_MAR_SYMBOLIZED_BND()) {
					line = ";LC(CTYARE51)";
				} else {
					line = ";LS(DASH,2,CHMGD)";
				}

			}
		}
		// if NO RESTRN is coded, but only CATREA
		else {

			// With CATREA alone no display priority is set, so prio stays "" and the string starts
			// with the boundary.
			if (!(null == catreastr) && !("".equals(catreastr))) {
				if (containsSubString(catreastr, "1|10|11|14|16|23|25|31")) {
					if (containsSubString(catreastr, "4|5|6|7|12|22|24|26|27|30")) {
						symb = ";SY(CTYARE71)";
					} else
					{
						symb = ";SY(CTYARE51)";
					}
				} else {
					if (containsSubString(catreastr, "4|5|6|7|12|22|24|26|27|30")) {
						symb = ";SY(INFARE51)";

					} else {
						symb = ";SY(RSRDEF51)";
					}

				}
			} else {
				symb = ";SY(RSRDEF51)";
			}
			if (true == S52MarinerParam.getInstance().isS52_MAR_SYMBOLIZED_BND()) {
				line = ";LC(CTYARE51)";
			} else {
				line = ";LS(DASH,2,CHMGD)";
			}

		}

		// prio is set only for the entry, anchoring and fishing families, so informative and
		// default areas keep the priority given by their lookup entry.
		if (!(null == prio) && !("".equals(prio))) {
			resare02 = resare02 + prio;
		}
		resare02 = resare02 + line;
		resare02 = resare02 + symb;

		return resare02;
	}

	/**
	 * Format 'TOPMAR'
	 */
	static String TOPMAR01(OGRFeature geo) {
		String topshpstr = geo.GetFieldAsString("TOPSHP");
		String topmar = "";

		String sy = "";


		// A missing TOPSHP gives a question mark symbol.
		if (null == topshpstr) {
			sy = ";SY(QUESMRK1)";
		} else {
			boolean floating = false;
			// TOPSHP is parsed as a plain integer, and a multi-valued TOPSHP such as "1,2" makes
			// parseInt throw NumberFormatException.
			int topshp = (null == topshpstr) ? 0 : Integer.parseInt(topshpstr);
			if (true == _atPtPos(geo, FLOATLIST)) {
				floating = true;
			} else if (true == _atPtPos(geo, RIGIDLIST)) {
				floating = false;
			}
			// The floating set is used only when FLOATLIST holds a feature at the same position;
			// otherwise the rigid set is used.
			if (floating) {
				switch (topshp) {
				case 1:
					sy = ";SY(TOPMAR02)";
					break;
				case 2:
					sy = ";SY(TOPMAR04)";
					break;
				case 3:
					sy = ";SY(TOPMAR10)";
					break;
				case 4:
					sy = ";SY(TOPMAR12)";
					break;
				case 5:
					sy = ";SY(TOPMAR13)";
					break;
				case 6:
					sy = ";SY(TOPMAR14)";
					break;
				case 7:
					sy = ";SY(TOPMAR65)";
					break;
				case 8:
					sy = ";SY(TOPMAR17)";
					break;
				case 9:
					sy = ";SY(TOPMAR16)";
					break;
				case 10:
					sy = ";SY(TOPMAR08)";
					break;
				case 11:
					sy = ";SY(TOPMAR07)";
					break;
				case 12:
					sy = ";SY(TOPMAR14)";
					break;
				case 13:
					sy = ";SY(TOPMAR05)";
					break;
				case 14:
					sy = ";SY(TOPMAR06)";
					break;
				case 17:
					sy = ";SY(TMARDEF2)";
					break;
				case 18:
					sy = ";SY(TOPMAR10)";
					break;
				case 19:
					sy = ";SY(TOPMAR13)";
					break;
				case 20:
					sy = ";SY(TOPMAR14)";
					break;
				case 21:
					sy = ";SY(TOPMAR13)";
					break;
				case 22:
					sy = ";SY(TOPMAR14)";
					break;
				case 23:
					sy = ";SY(TOPMAR14)";
					break;
				case 24:
					sy = ";SY(TOPMAR02)";
					break;
				case 25:
					sy = ";SY(TOPMAR04)";
					break;
				case 26:
					sy = ";SY(TOPMAR10)";
					break;
				case 27:
					sy = ";SY(TOPMAR17)";
					break;
				case 28:
					sy = ";SY(TOPMAR18)";
					break;
				case 29:
					sy = ";SY(TOPMAR02)";
					break;
				case 30:
					sy = ";SY(TOPMAR17)";
					break;
				case 31:
					sy = ";SY(TOPMAR14)";
					break;
				case 32:
					sy = ";SY(TOPMAR10)";
					break;
				case 33:
					sy = ";SY(TMARDEF2)";
					break;
				default:
					sy = ";SY(TMARDEF2)";
					break;

				}
			} else {
				// Codes with no case of their own fall to the default, e.g. TOPSHP 15 gives
				// TMARDEF2 in the floating set but TOPMAR88 in the rigid set.
				switch (topshp) {
				case 1:
					sy = ";SY(TOPMAR22)";
					break;
				case 2:
					sy = ";SY(TOPMAR24)";
					break;
				case 3:
					sy = ";SY(TOPMAR30)";
					break;
				case 4:
					sy = ";SY(TOPMAR32)";
					break;
				case 5:
					sy = ";SY(TOPMAR33)";
					break;
				case 6:
					sy = ";SY(TOPMAR34)";
					break;
				case 7:
					sy = ";SY(TOPMAR85)";
					break;
				case 8:
					sy = ";SY(TOPMAR86)";
					break;
				case 9:
					sy = ";SY(TOPMAR36)";
					break;
				case 10:
					sy = ";SY(TOPMAR28)";
					break;
				case 11:
					sy = ";SY(TOPMAR27)";
					break;
				case 12:
					sy = ";SY(TOPMAR14)";
					break;
				case 13:
					sy = ";SY(TOPMAR25)";
					break;
				case 14:
					sy = ";SY(TOPMAR26)";
					break;
				case 15:
					sy = ";SY(TOPMAR88)";
					break;
				case 16:
					sy = ";SY(TOPMAR87)";
					break;
				case 17:
					sy = ";SY(TMARDEF1)";
					break;
				case 18:
					sy = ";SY(TOPMAR30)";
					break;
				case 19:
					sy = ";SY(TOPMAR33)";
					break;
				case 20:
					sy = ";SY(TOPMAR34)";
					break;
				case 21:
					sy = ";SY(TOPMAR33)";
					break;
				case 22:
					sy = ";SY(TOPMAR34)";
					break;
				case 23:
					sy = ";SY(TOPMAR34)";
					break;
				case 24:
					sy = ";SY(TOPMAR22)";
					break;
				case 25:
					sy = ";SY(TOPMAR24)";
					break;
				case 26:
					sy = ";SY(TOPMAR30)";
					break;
				case 27:
					sy = ";SY(TOPMAR86)";
					break;
				case 28:
					sy = ";SY(TOPMAR89)";
					break;
				case 29:
					sy = ";SY(TOPMAR22)";
					break;
				case 30:
					sy = ";SY(TOPMAR86)";
					break;
				case 31:
					sy = ";SY(TOPMAR14)";
					break;
				case 32:
					sy = ";SY(TOPMAR30)";
					break;
				case 33:
					sy = ";SY(TMARDEF1)";
					break;
				default:
					sy = ";SY(TMARDEF1)";
					break;

				}
			}
		}

		topmar = sy;

		return topmar;
	}
	static boolean containsSubString(String str, String subStrs) {
		// An empty input is never a match; otherwise the comma-separated values of str are
		// compared exactly with the '|'-separated candidates, so ("1,13", "3") is false and
		// ("1,13", "13") is true.
		if ("".equals(str))
			return false;

		Pattern barPat = Pattern.compile("\\|");
		// Whole-element equality means "11" does not match "1", and values with spaces such as "1,
		// 3" match only on the first element.
		String inputList[] = commaPat.split(str);
		String checkList[] = barPat.split(subStrs);

		for (String i : inputList) {
			for (String s : checkList) {
				if (i.equals(s))
					return true;
			}
		}
		return false;
	}

	/**
	 * Symbolizes an obstruction (OBSTRN/UWTROC) as point, line or area,
	 * using VALSOU if coded, otherwise the least depth of touching depth
	 * areas or a depth derived from CATOBS/WATLEV.
	 */
	static String OBSTRN04(OGRFeature geo) {
		String obstrn04str = "";
		String sndfrm02str = "";
		String udwhaz03str = "";
		// The depth used for the danger test is VALSOU when coded; otherwise the deepest DRVAL1 of
		// touching group-1 areas for polygons; otherwise a value from CATOBS or WATLEV.
		String valsoustr = geo.GetFieldAsString("VALSOU");
		double valsou = Double.MAX_VALUE;
		double depth_value = Double.MAX_VALUE;
		double least_depth = Double.MAX_VALUE;

		if (!(null == valsoustr) & !("".equals(valsoustr))) {
			valsou = Double.parseDouble(valsoustr);
			depth_value = valsou;
			sndfrm02str = SNDFRM02(geo, depth_value);
		} else {
			// DEPVAL01 returns UNKNOWN when no touching area has a DRVAL1, and the MAX_VALUE test
			// below then takes the fallback.
			if (S52Poly.isPolygon(geo)) {
				least_depth = DEPVAL01(geo, least_depth);
			}

			/** If least_depth is still unknown, use high risk values */
			if (Double.MAX_VALUE == least_depth) {
				// Fallback depths: CATOBS 6 or WATLEV 3 give 0.01, WATLEV 5 gives 0.0, and any
				// other WATLEV or a missing one gives -15.0, which counts as shallower than any
				// safety contour.
				String catobsstr = geo.GetFieldAsString("CATOBS");
				String watlevstr = geo.GetFieldAsString("WATLEV");
				if (null != catobsstr && "6".equals(catobsstr))
				{
					depth_value = 0.01;
				} else if ((null != watlevstr) && !("".equals(watlevstr))) {
					switch (watlevstr.charAt(0)) {
					case '3':
						depth_value = 0.01;
						break;
					case '5':
						depth_value = 0.0;
						break;
					default: // Use depress depth
						depth_value = -15.0;
						break;
					}
				} else {
					// Use depress depth
					depth_value = -15.0;
				}

			} else {
				depth_value = least_depth;
			}
		}

		// A null result means the obstruction is not an isolated danger; UDWHAZ03 returns either
		// null or a non-empty string.
		udwhaz03str = UDWHAZ03(geo, depth_value);

		geo.GetGeometryRef().getGeometryType();

		// Points: an isolated danger returns its danger instruction followed by QUAPNT01's result
		// when that is non-null; the other cases choose a symbol by VALSOU, OBJL and WATLEV.
		if (S52Poly.isPoint(geo)) { // symb as point

			boolean sounding = false;
			String quapnt01str = QUAPNT01(geo);

			if (null != udwhaz03str) // isolated danger
			{
				obstrn04str = obstrn04str + udwhaz03str;
				if (null != quapnt01str) {
					obstrn04str = obstrn04str + quapnt01str;
				}
				return obstrn04str;

			} else // not isolated danger
			{
				// The branch tests VALSOU itself, not depth_value, so a depth found through
				// DEPVAL01 or WATLEV still counts as no depth coded here.
				if (!(Double.MAX_VALUE == valsou)) {
					if (valsou <= 20.) // float [metres]
					{
						String objlstr = geo.GetFieldAsString("OBJL");
						int objl = ("".equals(objlstr)) ? 0 : Integer
								.parseInt(objlstr);
						String watlevstr = geo.GetFieldAsString("WATLEV");
						// Rocks with VALSOU up to 20 m: WATLEV 4 or 5 gives UWTROC04 without a
						// sounding, and all other WATLEV values, or none, give DANGER01 with one.
						if (UWTROC == objl) {
							if ((null == watlevstr) || ("".equals(watlevstr))) {
								obstrn04str = obstrn04str + ";SY(DANGER01)";
								sounding = true;
							} else if ('4' == watlevstr.charAt(0)
									|| '5' == watlevstr.charAt(0))
							{
								obstrn04str = obstrn04str
										+ ";SY(UWTROC04)";
								sounding = false;

							} else {
								obstrn04str = obstrn04str
										+ ";SY(DANGER01)";
								sounding = true;
							}

						} else {
							if ((null == watlevstr) || ("".equals(watlevstr))) {
								obstrn04str = obstrn04str + ";SY(DANGER01)";
								sounding = true;
							} else {
								switch (watlevstr.charAt(0)) {
								case '3':
									obstrn04str = obstrn04str
											+ ";SY(DANGER01)";
									sounding = true;
									break;
								case '4':
								case '5':
									obstrn04str = obstrn04str
											+ ";SY(DANGER03)";
									sounding = true;
									break;
								case '1':
								case '2':
									obstrn04str = obstrn04str
											+ ";SY(OBSTRN11)";
									sounding = false;
									break;
								default:
									obstrn04str = obstrn04str
											+ ";SY(DANGER01)";
									sounding = true;
									break;
								}
							}
						}

					} else // valsou > 20
					{
						obstrn04str = obstrn04str + ";SY(DANGER02)";
						sounding = false;
					}
				} else // valsou == UNKNOWN [no depth coded]
				{
					// Without VALSOU a rock gives UWTROC03 for WATLEV 3 and UWTROC04 otherwise,
					// and other obstructions give OBSTRN11 for WATLEV 1 or 2 and OBSTRN01
					// otherwise; no sounding is added.
					String objlstr = geo.GetFieldAsString("OBJL");
					int objl = ("".equals(objlstr)) ? 0 : Integer
							.parseInt(objlstr);
					// Now draw a symbol depending on the watlev coded for the
					// point.
					String watlevstr = geo.GetFieldAsString("WATLEV");
					if (UWTROC == objl) {
						if ("".equals(watlevstr)) {
							obstrn04str = obstrn04str + ";SY(UWTROC04)";
						} else if ('3' == watlevstr.charAt(0))
						{
							obstrn04str = obstrn04str + ";SY(UWTROC03)";
						} else {
							obstrn04str = obstrn04str + ";SY(UWTROC04)";
						}

					} else {
						if ("".equals(watlevstr)) {
							obstrn04str = obstrn04str + ";SY(OBSTRN01)";
						} else {
							switch (watlevstr.charAt(0)) {
							case '1':
							case '2':
								obstrn04str = obstrn04str + ";SY(OBSTRN11)";
								break;
							case '3':
								obstrn04str = obstrn04str + ";SY(OBSTRN01)";
								break;
							default:
								obstrn04str = obstrn04str + ";SY(OBSTRN01)";
								break;
							}
						}
					}
				}
			}

			// Sounding digits are appended only where sounding was set, i.e. after DANGER01 or
			// DANGER03; DANGER02 and the OBSTRN11 or UWTROC04 cases show no depth.
			if (sounding) {
				if (!("".equals(sndfrm02str) == true))
					obstrn04str = obstrn04str + sndfrm02str;
			}

			if ((null != quapnt01str) && !("".equals(quapnt01str) == true))
				obstrn04str = obstrn04str + quapnt01str;

			return obstrn04str;

		} else if (S52Poly.isLine(geo)) { // symb as line

			// For lines, low-accuracy QUAPOS adds LOWACC41 when the line is an isolated danger and
			// LOWACC31 otherwise, before the line styles.
			String quaposstr = geo.GetFieldAsString("QUAPOS");
			int quapos = 0;

			if ((null != quaposstr) && !("".equals(quaposstr))) {
				quapos = Integer.parseInt(quaposstr);
				if ((2 <= quapos) && (quapos < 10)) // low accuracy
				{
					if ((null != udwhaz03str)
							&& !("".equals(udwhaz03str) == true)) {
						obstrn04str = obstrn04str + ";LC(LOWACC41)";
					} else {
						obstrn04str = obstrn04str + ";LC(LOWACC31)";
					}

				}
			}

			// An isolated danger and a VALSOU up to 20 m each add their own dotted black style;
			// VALSOU above 20 m gives a dashed one.
			if (null != udwhaz03str) {
				obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
			}

			if (!(Double.MAX_VALUE == valsou)) {
				if (valsou <= 20.) {
					obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
				} else {
					obstrn04str = obstrn04str + ";LS(DASH,2,CHBLK)";
				}
			} else {
				obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
			}

			if (null != udwhaz03str) {
				obstrn04str = obstrn04str + udwhaz03str;
			}

			else // udwhaz03str == NULL
			{

				if (Double.MAX_VALUE != valsou) {
					if (valsou <= 20.) {

						obstrn04str = obstrn04str + sndfrm02str;
					}

				}
			}

			return obstrn04str;

		} else { // symb as area

			// Areas use _QUAPNT01, which gives "" rather than null, so its result can be appended
			// at the end without a check.
			String quapnt01str = _QUAPNT01(geo);

			// An isolated-danger area gets a DEPVS fill, the FOULAR01 pattern, a dotted black
			// boundary and then the danger instruction.
			if ((null != udwhaz03str) && !("".equals(udwhaz03str))) {

				obstrn04str = obstrn04str + ";AC(DEPVS);AP(FOULAR01)";

				obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
				obstrn04str = obstrn04str + udwhaz03str;

				if (null != quapnt01str) {
					obstrn04str = obstrn04str + quapnt01str;
				}

				return obstrn04str;

			} else {

				// With VALSOU coded the boundary is dotted up to 20 m and dashed beyond, and the
				// sounding digits follow.
				if (!(Double.MAX_VALUE == valsou)) {
					if (valsou <= 20.) {
						obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
					} else {
						obstrn04str = obstrn04str + ";LS(DASH,2,CHBLK)";
					}
					obstrn04str = obstrn04str + sndfrm02str;
				}

				else {
					// Now draw a symbol depending on the watlev coded for the
					// area.
					String watlevstr;

					// Without VALSOU the area takes its style from WATLEV: 1 or 2 gives CHBRN with
					// a solid coastline, 4 gives DEPIT with a dashed one, 3 with CATOBS 6 adds the
					// foul pattern, and the rest are DEPVS with a dotted black line.
					watlevstr = geo.GetFieldAsString("WATLEV");

					if (null != watlevstr && "".equals(watlevstr)) {
						obstrn04str = obstrn04str + ";AC(DEPVS)";
						obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
					} else if ('3' == watlevstr.charAt(0)) {
						String catobsstr = geo.GetFieldAsString("CATOBS");
						if ((null != catobsstr) && !("".equals(catobsstr))
								&& ('6' == catobsstr.charAt(0))) {
							obstrn04str = obstrn04str + ";AC(DEPVS)";
							obstrn04str = obstrn04str + ";AP(FOULAR01)";
							obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";

						} else {
							obstrn04str = obstrn04str + ";AC(DEPVS)";
							obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
						}

					} else {

						switch (watlevstr.charAt(0)) {
						case '1':
						case '2':
							obstrn04str = obstrn04str + ";AC(CHBRN)";
							obstrn04str = obstrn04str + ";LS(SOLD,2,CSTLN)";
							break;
						case '4':
							obstrn04str = obstrn04str + ";AC(DEPIT)";
							obstrn04str = obstrn04str + ";LS(DASH,2,CSTLN)";
							break;
						default:
							obstrn04str = obstrn04str + ";AC(DEPVS)";
							obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
							break;
						}
					}
				}

				obstrn04str = obstrn04str + quapnt01str;

				log.error("obstrn04str=" + obstrn04str
						+ " valsou="
						+ valsou
						+ " depth_value="
						+ depth_value
						+ " least_depth="
						+ least_depth
						+ " RCID="
						+ geo.GetFieldAsString("RCID"));

				return obstrn04str;
			}
		}
	}

	/**
	 * Builds the sounding symbols for a depth value, using the SOUNDS prefix
	 * at or above the safety depth and SOUNDG otherwise.
	 */
	static String SNDFRM02(OGRFeature geo, double depth_value) {
		String sndfrm02 = "";
		String symbol_prefix = "";
		String tecsoustr, quasoustr, statusstr, quaposstr;
		tecsoustr = geo.GetFieldAsString("TECSOU");
		quasoustr = geo.GetFieldAsString("QUASOU");
		statusstr = geo.GetFieldAsString("STATUS");
		int leading_digit = 0;
		double first_digit;
		double secnd_digit;
		double third_digit;
		double fourth_digit;
		double last_digit;
		double fraction;

		// The cast truncates toward zero, so 5.7 gives 5 and -1.5 gives -1; the fraction steps
		// below rely on this.
		leading_digit = (int) depth_value;

		// Depths at or above the safety depth... up to and including it use the SOUNDS family and
		// deeper ones SOUNDG, with the boundary value itself taking SOUNDS.
		if (depth_value <= S52MarinerParam.getInstance().getS52_MAR_SAFETY_DEPTH()) {
			symbol_prefix = "SOUNDS";
		} else {
			symbol_prefix = "SOUNDG";
		}

		// TECSOU containing 6 adds the B1 symbol of the family before the digits.
		if (!(null == tecsoustr) && !("".equals(tecsoustr))) {
			if (true == containsSubString(tecsoustr, "6")) {
				sndfrm02 = sndfrm02 + ";SY(" + symbol_prefix + "B1)";
			}
		}

		// QUASOU 3, 4, 5, 10 or 11, STATUS 22 or a low-accuracy QUAPOS each add the C2 symbol, but
		// at most once because the QUAPOS test sits in the else branch.
		if (((true == containsSubString(quasoustr, "3|4|5|10|11")) || (true == containsSubString(statusstr, "22")))) {

			sndfrm02 = sndfrm02 + ";SY(" + symbol_prefix + "C2)"; // doubtful
																	// sounding

		} else {
			quaposstr = geo.GetFieldAsString("QUAPOS");
			if ((null != quaposstr) && !("".equals(quaposstr))) {
				int quapos = geo.getFieldAsInteger("QUAPOS");
				if ((2 <= quapos) && (quapos < 10)) {
					sndfrm02 = sndfrm02 + ";SY(" + symbol_prefix + "C2)";

				}
			}

		}

		// Under 10 the whole part uses family 1 and the tenths family 5: 5.5 gives
		// ";SY(SOUNDG15);SY(SOUNDG55)", and -1.5 gives SOUNDG11, SOUNDG55 and then SOUNDGA1 for a
		// drying height.
		if (depth_value < 10.0f) {
			fraction = Math.abs((depth_value - leading_digit) * 10.0);
			sndfrm02 = sndfrm02 + String.format(";SY(%s1%1d)", symbol_prefix, Math.abs(leading_digit));
			sndfrm02 = sndfrm02 + String.format(";SY(%s5%1d)", symbol_prefix, (int) fraction);

			if (depth_value < 0.0f) {
				sndfrm02 = sndfrm02 + ";SY(" + symbol_prefix + "A1)";
			}
			return sndfrm02;
		} else if (depth_value < 31.0f) {
			fraction = (depth_value - leading_digit);
			if (fraction != 0.) {
				fraction = fraction * 10;
				if (leading_digit >= 10) {
					sndfrm02 = sndfrm02 + String.format(";SY(%s2%1d)", symbol_prefix, leading_digit / 10);
				}

				sndfrm02 = sndfrm02 + String.format(";SY(%s1%1d)", symbol_prefix, leading_digit % 10);
				sndfrm02 = sndfrm02 + String.format(";SY(%s5%1d)", symbol_prefix, (int) fraction);
				return sndfrm02;
			}
		}
		// From here on the fraction is dropped, so 45.7 is written like 45.
		depth_value = leading_digit; // cut off decimal fraction

		log.debug("depth_value=" + depth_value);

		// Under 100 the tens take family 1 and the units family 0: 20 gives SOUNDG12 and SOUNDG00,
		// and 45 gives SOUNDG14 and SOUNDG05.
		if (depth_value < 100.0f) {
			first_digit = leading_digit / 10;
			secnd_digit = leading_digit - (first_digit * 10);
			sndfrm02 = sndfrm02 + String.format(";SY(%s1%1d)", symbol_prefix, (int) (first_digit));
			sndfrm02 = sndfrm02 + String.format(";SY(%s0%1d)", symbol_prefix, (int) (secnd_digit));

			log.debug("sndfrm02=" + sndfrm02
					+ " first_digit="
					+ first_digit
					+ " secnd_digit="
					+ secnd_digit);
			return sndfrm02;
		}

		// From 100 to 999 the digits take families 2, 1 and 0: 123 gives SOUNDG21, SOUNDG12 and
		// SOUNDG03.
		if (depth_value < 1000.0f) {
			first_digit = leading_digit / 100;
			secnd_digit = Math.floor((leading_digit - (first_digit * 100)) / 10);
			third_digit = leading_digit - (first_digit * 100) - (secnd_digit * 10);

			sndfrm02 = sndfrm02 + String.format(";SY(%s2%1d)", symbol_prefix, (int) (first_digit));
			sndfrm02 = sndfrm02 + String.format(";SY(%s1%1d)", symbol_prefix, (int) (secnd_digit));
			sndfrm02 = sndfrm02 + String.format(";SY(%s0%1d)", symbol_prefix, (int) (third_digit));

			return sndfrm02;
		}

		// From 1000 to 9999 the digits are read from the text of the double, e.g. "1234.0", giving
		// SOUNDG21, SOUNDG12, SOUNDG03 and SOUNDG44.
		if (depth_value < 10000.0f) {

			String dpt = "" + depth_value;
			sndfrm02 = sndfrm02 + String.format(";SY(%s2%s)", symbol_prefix, dpt.charAt(0));
			sndfrm02 = sndfrm02 + String.format(";SY(%s1%s)", symbol_prefix, dpt.charAt(1));
			sndfrm02 = sndfrm02 + String.format(";SY(%s0%s)", symbol_prefix, dpt.charAt(2));
			sndfrm02 = sndfrm02 + String.format(";SY(%s4%s)", symbol_prefix, dpt.charAt(3));
			return sndfrm02;
		}

		// Depths of 10000 or more take families 3, 2, 1, 0 and 4: 12345 gives SOUNDG31, SOUNDG22,
		// SOUNDG13, SOUNDG04 and SOUNDG45.
		first_digit = (leading_digit / 10000);
		secnd_digit = Math.floor((leading_digit - (first_digit * 10000)) / 1000);
		third_digit = Math.floor((leading_digit - (first_digit * 10000)
				- (secnd_digit * 1000)) / 100);
		fourth_digit = Math.floor((leading_digit - (first_digit * 10000)
				- (secnd_digit * 1000) - (third_digit * 100)) / 10);
		last_digit = leading_digit - (first_digit * 10000)
				- (secnd_digit * 1000) - (third_digit * 100) - (fourth_digit * 10);
		sndfrm02 = sndfrm02 + String.format(";SY(%s3%1d)", symbol_prefix, (int) (first_digit));
		sndfrm02 = sndfrm02 + String.format(";SY(%s2%1d)", symbol_prefix, (int) (secnd_digit));
		sndfrm02 = sndfrm02 + String.format(";SY(%s1%1d)", symbol_prefix, (int) (third_digit));
		sndfrm02 = sndfrm02 + String.format(";SY(%s0%1d)", symbol_prefix, (int) (fourth_digit));
		sndfrm02 = sndfrm02 + String.format(";SY(%s4%1d)", symbol_prefix, (int) (last_digit));

		return sndfrm02;
	}

	/**
	 * Returns the isolated danger symbology, or null if the object is not an
	 * isolated danger.
	 */
	static String UDWHAZ03(OGRFeature geo, double depth_value) {

		String udwhaz03str = null;
		boolean danger = false;

		// Only display an isolated danger symbol if the danger object value is
		// less or equal to the safety contour and it touches a depth area or
		// line deeper than the safety contour.
		double safety_contour = S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR();
		// An UNKNOWN depth (Double.MAX_VALUE) is above any safety contour, so such features are
		// not isolated dangers.
		if (depth_value <= safety_contour) {
			// N_OBJ_T asks for touching features of any type; line features are judged by DRVAL2
			// and all others by DRVAL1.
			List<OGRFeature> geoTmpList = S52Layer.ogrTouche(geo,
					S52PresentationLibrary.S52_Obj_t.N_OBJ_T);
			for (Iterator<OGRFeature> iterator = geoTmpList.iterator(); iterator
					.hasNext();) {
				OGRFeature geoTmp = iterator.next();
				// The first touching feature that qualifies ends the search. With safety 10 and an
				// obstruction at 3 m, a touching area with DRVAL1 10 or a line with DRVAL2 12
				// makes it a danger.
				if (S52Poly.isLine(geoTmp)) {
					double drval2 = geoTmp.GetFieldAsDouble("DRVAL2");
					if (drval2 > safety_contour) {
						danger = true;
						break;
					}
				} else {
					double drval1 = geoTmp.GetFieldAsDouble("DRVAL1");
					if (drval1 >= safety_contour) {
						danger = true;
						break;
					}
				}
			}

			if (danger) {
				// WATLEV 1 or 2 gives only the display-priority instruction; all other values add
				// ISODGR01 and set SCAMIN to "INFINITE" on the feature, changing its scale limit
				// for later use.
				String watlevstr = geo.GetFieldAsString("WATLEV");
				if (!("".equals(watlevstr))
						&& (('1' == watlevstr.charAt(0))
						|| ('2' == watlevstr.charAt(0)))) {
					udwhaz03str = ";OP(--D14050)";
				} else {

					udwhaz03str = ";OP(8OD14010);SY(ISODGR01)";
					geo.SetField("SCAMIN", "INFINITE");
				}
			}
		}

		return udwhaz03str;
	}

	/**
	 * DEPVAL01 finds the greatest DRVAL1 among the depth areas touching the
	 * given feature.
	 *
	 * @param geo
	 * @return the found depth, or UNKNOWN if none is coded
	 */
	static double DEPVAL01(OGRFeature geo, double least_depth) {

		double drval1;
		List<OGRFeature> geoTmpList;
		// The incoming least_depth is replaced by UNKNOWN at once, so callers receive only what
		// this search finds.
		least_depth = UNKNOWN;

		/* find depth areas */
		String drval1str;
		geoTmpList = S52Layer.ogrTouche(geo,
				S52PresentationLibrary.S52_Obj_t.GRP_1_T);
		// GRP_1_T limits the search to touching group-1 areas; features with an empty DRVAL1 are
		// skipped.
		for (Iterator<OGRFeature> iterator = geoTmpList.iterator(); iterator
				.hasNext();) {
				OGRFeature geoTmp = iterator.next();

				drval1str = geoTmp.GetFieldAsString("DRVAL1");
				drval1 = "".equals(drval1str) ? UNKNOWN : Double
						.parseDouble(drval1str);
				// Keeps the largest DRVAL1 seen, e.g. touching areas at 5 and 10 give 10; no
				// usable area leaves UNKNOWN.
				if (!"".equals(drval1str)
						&& ((UNKNOWN == least_depth) || least_depth < drval1)) {
					least_depth = drval1;
				}

		}

		return least_depth;

	}

	/**
	 * QUAPNT01 - low accuracy point symbol; the low accuracy test is
	 * currently disabled, so this always returns null.
	 */
	static String QUAPNT01(OGRFeature geo) {
		String quapnt01 = null;
		boolean accurate = true; // default is to display symbol

		int quapos = geo.getFieldAsInteger("QUAPOS");
		if ((2 <= quapos) && (quapos < 10))
		{
			log.error("Hacked true instead of false");
			accurate = true;
		}
		if (!accurate)
		{
			quapnt01 = ";SY(LOWACC01)";
		}

		return quapnt01;
	}

	/**
	 * SOUNDG02
	 *
	 * IN: S57 Point geometry OUT: HPGL
	 */
	static String SOUNDG02(OGRFeature geo, float depth) {
		if (!S52Poly.isPoint(geo))
			 {
			}

		// The float depth from the polygon is widened to double, and SNDFRM02 still reads TECSOU,
		// QUASOU, STATUS and QUAPOS from the feature.
		return SNDFRM02(geo, depth);
	}

	/**
	 * WRECKS02 - return HPGL string for symbolized WRECKS
	 *
	 * @return HPGL string
	 */
	static String WRECKS02(OGRFeature geo) {
		String wrecks02str = "";
		String sndfrm02str = "";
		String udwhaz03str = "";
		String quapnt01str = "";


		double least_depth = UNKNOWN;
		double depth_value = UNKNOWN;
		String valsoustr = geo.GetFieldAsString("VALSOU");
		double valsou = UNKNOWN;

		// With VALSOU the sounding digits are built at once, before it is known whether they will
		// be shown.
		if (null != valsoustr && !"".equals(valsoustr)) {
			valsou = Double.parseDouble(valsoustr);
			depth_value = valsou;
			sndfrm02str = SNDFRM02(geo, depth_value);
		} else {
			// Get the depth value for this point
			if (S52Poly.isPolygon(geo)) {
				// Only polygons look at touching depth areas; points and lines without VALSOU go
				// straight to the WATLEV and CATWRK fallback.
				least_depth = DEPVAL01(geo, least_depth);
			}
			// DEPVAL01 returns UNKNOWN when nothing qualifies, which selects the attribute-based
			// depth below.
			if (least_depth == UNKNOWN) // Last ditch find of least depth
			{
				// Errs on dangerous case.
				String watlevstr = geo.GetFieldAsString("WATLEV");
				String catwrkstr = geo.GetFieldAsString("CATWRK");
				if ((null != watlevstr) && !("".equals(watlevstr))) {
					// WATLEV 1, 2, 4 or 6 give -15.0, 3 gives 0.01 and 5 gives 0.0; any other
					// value falls to CATWRK.
					switch (watlevstr.charAt(0)) {
					case '1':
					case '2':
						depth_value = -15.0;
						break;
					case '3':
						depth_value = 0.01;
						break;
					case '4':
						depth_value = -15.0;
						break;
					case '5':
						depth_value = 0.0;
						break;
					case '6':
						depth_value = -15.0;
						break;
					default:
						// other WATLEV values: derive the depth from CATWRK
						if ((null != catwrkstr) && !("".equals(catwrkstr))) {
							// CATWRK 1 gives 20.0, 2 gives 0.0 and 4 or 5 give -15.0; other values
							// leave depth_value at UNKNOWN, so UDWHAZ03 finds no danger.
							switch (catwrkstr.charAt(0)) {
							case '1':
								depth_value = 20.0;
								break;
							case '2':
								depth_value = 0.0;
								break;
							case '4':
							case '5':
								depth_value = -15.0;
								break;
							default:
								break;
							}
						}
						break;
					}
				} else {
					// WATLEV unknown, use depress depth
					depth_value = -15.0;
				}

			} else {
				depth_value = least_depth;
			}
		}

		// Both helper results are computed before the geometry split and reused by every branch;
		// QUAPNT01 here can return null, so each use checks for it.
		udwhaz03str = UDWHAZ03(geo, depth_value);
		quapnt01str = QUAPNT01(geo);

		log.debug("udwhaz03str=" + udwhaz03str
				+ " quapnt01str="
				+ quapnt01str);

		// Points: an isolated danger shows only the danger instruction and QUAPNT01's result;
		// otherwise VALSOU or the CATWRK and WATLEV rules choose the symbol.
		if (S52Poly.isPoint(geo)) { // symb as point

			if (null != udwhaz03str && !("".equals(udwhaz03str))) { // isolated danger

				wrecks02str = udwhaz03str;
				if (null != quapnt01str && !("".equals(quapnt01str))) {
					wrecks02str = wrecks02str + quapnt01str;
				}

			}

			// not isolated danger
			else if (UNKNOWN != valsou)
			{

				// A wreck with VALSOU up to 20 m gives DANGER01 and deeper ones DANGER02, each
				// followed by the sounding digits.
				if (valsou <= 20.) // float [metres]
				{
					wrecks02str = ";SY(DANGER01)";

					if (null != sndfrm02str) {
						wrecks02str = wrecks02str + sndfrm02str;
					}
				} else {
					wrecks02str = ";SY(DANGER02)";

					if (null != sndfrm02str) {
						wrecks02str = wrecks02str + sndfrm02str;
					}
				}
				if (null != udwhaz03str) {
					wrecks02str = wrecks02str + udwhaz03str;
				}
				if (null != quapnt01str) {
					wrecks02str = wrecks02str + quapnt01str;
				}

				log.debug("valsou=" + valsou
						+ " wrecks02str="
						+ wrecks02str);

			} else // valsou == UNKNOWN [no depth coded]
			{
				String sym = ";SY(WRECKS05)";
				String catwrkstr = geo.GetFieldAsString("CATWRK");
				String watlevstr = geo.GetFieldAsString("WATLEV");
				// Without VALSOU, CATWRK 1 or 2 with WATLEV 3 give WRECKS04 and WRECKS05, CATWRK 4
				// or 5, or WATLEV 1, 2, 4 or 5, give WRECKS01, and anything else WRECKS05.
				if ((null != catwrkstr) && (null != watlevstr)) {
					if (catwrkstr.startsWith("1")
							&& watlevstr.startsWith("3")) {
						sym = ";SY(WRECKS04)";
					} else if (catwrkstr.startsWith("2")
							&& watlevstr.startsWith("3")) {
						sym = ";SY(WRECKS05)";
					} else if ((null != catwrkstr)
							&& !("".equals(catwrkstr))
							&& (('4' == catwrkstr.charAt(0)) || ('5' == catwrkstr
									.charAt(0)))) {
						sym = ";SY(WRECKS01)";
					} else if ((null != watlevstr) && !("".equals(watlevstr))) {
						if (('1' == watlevstr.charAt(0))
								|| ('2' == watlevstr.charAt(0))
								|| ('5' == watlevstr.charAt(0)) || ('4' == watlevstr
								.charAt(0)))
							sym = ";SY(WRECKS01)";

					} else {
						sym = ";SY(WRECKS05)";
					}
				}
				wrecks02str = sym;
				if (null != quapnt01str) {
					wrecks02str = wrecks02str + quapnt01str;
				}

			}

		} else { // symb as line or area

			// Line style precedence for lines and areas: low-accuracy QUAPOS, then isolated
			// danger, then VALSOU, then WATLEV.
			String line = null;
			String quaposstr = geo.GetFieldAsString("QUAPOS");
			int quapos = ((null == quaposstr) || ("".equals(quaposstr))) ? 0 : Integer.parseInt(quaposstr);
			// QUAPOS "3" gives LOWACC41, and neither VALSOU nor WATLEV then changes the line.
			if ((2 <= quapos) && (quapos < 10)) // low accuracy
			{

				line = ";LC(LOWACC41)";
			} else if ((null != udwhaz03str) && !("".equals(udwhaz03str)))
			{
				line = ";LS(DOTT,2,CHBLK)";
			}
			else // udwhaz03str == NULL
			{
				if (UNKNOWN != valsou) {
					if (valsou <= 20.) {
						line = ";LS(DOTT,2,CHBLK)";
					} else {
						line = ";LS(DASH,2,CHBLK)";
					}

				} else {
					String watlevstr = geo.GetFieldAsString("WATLEV");
					if ((null == watlevstr) || ("".equals(watlevstr))) {
						line = ";LS(DOTT,2,CSTLN)";

					} else {
						switch (watlevstr.charAt(0)) {
						case '1':
						case '2':
							line = ";LS(SOLD,2,CSTLN)";
							break;
						case '4':
							line = ";LS(DASH,2,CSTLN)";
							break;
						default:
							line = ";LS(DOTT,2,CSTLN)";
							break;
						}
					}
				}
			}
			wrecks02str = line;

			// With VALSOU up to 20 m the sounding digits are added; deeper wrecks show no depth.
			if (UNKNOWN != valsou) {
				if (valsou <= 20.) {

					if (null != udwhaz03str) {
						wrecks02str = wrecks02str + udwhaz03str;
					}
					if (null != quapnt01str) {
						wrecks02str = wrecks02str + quapnt01str;
					}
					if (null != sndfrm02str) {
						wrecks02str = wrecks02str + sndfrm02str;
					}

				} else {
					if (null != udwhaz03str) {
						wrecks02str = wrecks02str + udwhaz03str;
					}
					if (null != quapnt01str) {
						wrecks02str = wrecks02str + quapnt01str;
					}
				}
			} else {
				// Without VALSOU an area colour chosen from WATLEV is appended for both lines and
				// areas: CHBRN for 1 or 2, DEPIT for 4, DEPVS otherwise or when missing.
				String watlevstr = geo.GetFieldAsString("WATLEV");
				String ac = null;
				if ((null != watlevstr) && !("".equals(watlevstr))) {

					switch (watlevstr.charAt(0)) {
					case '1':
					case '2':
						ac = ";AC(CHBRN)";
						break;
					case '4':
						ac = ";AC(DEPIT)";
						break;
					default:
						ac = ";AC(DEPVS)";
						break;
					}
				} else {
					ac = ";AC(DEPVS)";
				}
				wrecks02str = wrecks02str + ac;

				if (null != udwhaz03str) {
					wrecks02str = wrecks02str + udwhaz03str;
				}
				if (null != quapnt01str) {
					wrecks02str = wrecks02str + quapnt01str;
				}
			}
		}

		log.debug("Final wrecks02str=" + wrecks02str);


		return wrecks02str;
	}

	/**
	 * Returns "" for depths below 0 or above 99999. The digit families differ from SNDFRM02. For
	 * example, 5 gives SAFCON05 (zero tenths are left out), 5.5 gives SAFCON05;SAFCON65, 12.5
	 * gives SAFCON21;SAFCON12;SAFCON55, 20 gives SAFCON22;SAFCON10, and 1234 gives
	 * SAFCON31;SAFCON22;SAFCON13;SAFCON74.
	 */
	private static String SAFCON01(double depth_value) {
		String safcon01 = "";

		String symbol_prefix = "SAFCON";

		// Depths below 0 or above 99999 produce no label at all.
		if ((depth_value < 0.0) || (depth_value > 99999.0)) {
			return "";
		}

		log.error("depth_value="+depth_value);

		int leading_digit = (int) depth_value;
		double first_digit;
		double secnd_digit;
		double third_digit;
		double fourth_digit;
		double last_digit;
		double fraction;

		// Under 10 the whole part uses family 0 and non-zero tenths family 6; the tenths are
		// truncated, so 5.55 gives SAFCON05 and SAFCON65.
		if (depth_value < 10.0f) {
			fraction = (int) Math.abs((depth_value - leading_digit) * 10.0);
			safcon01 = safcon01
					+ String.format(";SY(%s0%1d)", symbol_prefix,
							Math.abs(leading_digit));
			if (fraction != 0)
				safcon01 = safcon01
						+ String.format(";SY(%s6%1d)", symbol_prefix,
								(int) fraction);
			return safcon01;
		} else if (depth_value < 31.0f) {
			fraction = (depth_value - leading_digit);
			if (fraction != 0.) {
				fraction = fraction * 10;
				if (leading_digit >= 10) {
					safcon01 = safcon01
							+ String.format(";SY(%s2%1d)", symbol_prefix,
									leading_digit / 10);
				}

				safcon01 = safcon01
						+ String.format(";SY(%s1%1d)", symbol_prefix,
								leading_digit % 10);
				safcon01 = safcon01
						+ String.format(";SY(%s5%1d)", symbol_prefix,
								(int) fraction);
				return safcon01;
			}
		}
		depth_value = leading_digit; // cut off decimal fraction

		log.debug("depth_value="+depth_value);

		// Under 100 the tens use family 2 and the units family 1, so 45 gives SAFCON24 and
		// SAFCON15.
		if (depth_value < 100.0f) {
			first_digit = leading_digit / 10;
			secnd_digit = leading_digit - (first_digit * 10);

			safcon01 = safcon01
					+ String.format(";SY(%s2%1d)", symbol_prefix,
							(int) (first_digit));
			safcon01 = safcon01
					+ String.format(";SY(%s1%1d)", symbol_prefix,
							(int) (secnd_digit));

			log.debug("sndfrm02=" + safcon01
					+ " first_digit="
					+ first_digit
					+ " secnd_digit="
					+ secnd_digit);
			return safcon01;
		}

		// From 100 to 999 the families are 8, 0 and 9: 123 gives SAFCON81, SAFCON02 and SAFCON93.
		if (depth_value < 1000.0f) {
			first_digit = leading_digit / 100;
			secnd_digit = Math.floor((leading_digit - (first_digit * 100)) / 10);
			third_digit = leading_digit - (first_digit * 100) - (secnd_digit * 10);

			safcon01 = safcon01
					+ String.format(";SY(%s8%1d)", symbol_prefix,
							(int) (first_digit));
			safcon01 = safcon01
					+ String.format(";SY(%s0%1d)", symbol_prefix,
							(int) (secnd_digit));
			safcon01 = safcon01
					+ String.format(";SY(%s9%1d)", symbol_prefix,
							(int) (third_digit));

			return safcon01;
		}

		// The digits come from the text of the double, e.g. "1234.0", so only the first four
		// characters are read.
		if (depth_value < 10000.0f) {

			String dpt = "" + depth_value;
			safcon01 = safcon01
					+ String.format(";SY(%s3%s)", symbol_prefix,
							dpt.charAt(0));
			safcon01 = safcon01
					+ String.format(";SY(%s2%s)", symbol_prefix,
							dpt.charAt(1));
			safcon01 = safcon01
					+ String.format(";SY(%s1%s)", symbol_prefix,
							dpt.charAt(2));
			safcon01 = safcon01
					+ String.format(";SY(%s7%s)", symbol_prefix,
							dpt.charAt(3));
			log.error("safcon01="+safcon01);
			return safcon01;
		}

		// From 10000 up the families are 4, 3, 2, 1 and 7: 12345 gives SAFCON41, SAFCON32,
		// SAFCON23, SAFCON14 and SAFCON75.
		first_digit = (leading_digit / 10000);
		secnd_digit = Math.floor((leading_digit - (first_digit * 10000)) / 1000);
		third_digit = Math.floor((leading_digit - (first_digit * 10000)
				- (secnd_digit * 1000)) / 100);
		fourth_digit = Math.floor((leading_digit - (first_digit * 10000)
				- (secnd_digit * 1000) - (third_digit * 100)) / 10);
		last_digit = leading_digit - (first_digit * 10000)
				- (secnd_digit * 1000) - (third_digit * 100)
				- (fourth_digit * 10);

		safcon01 = safcon01
				+ String.format(";SY(%s4%1d)", symbol_prefix,
						(int) (first_digit));
		safcon01 = safcon01
				+ String.format(";SY(%s3%1d)", symbol_prefix,
						(int) (secnd_digit));
		safcon01 = safcon01
				+ String.format(";SY(%s2%1d)", symbol_prefix,
						(int) (third_digit));
		safcon01 = safcon01
				+ String.format(";SY(%s1%1d)", symbol_prefix,
						(int) (fourth_digit));
		safcon01 = safcon01
				+ String.format(";SY(%s7%1d)", symbol_prefix,
						(int) (last_digit));

		return safcon01;
	}
}

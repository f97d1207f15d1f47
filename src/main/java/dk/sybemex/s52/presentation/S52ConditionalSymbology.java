package dk.sybemex.s52.presentation;

import dk.sybemex.s52.presentation.utils.OGRUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.gdal.ogr.Feature;
import org.gdal.ogr.ogrConstants;

/**
 * This object implements the conditional symbology procedures of S-52.
 */
public class S52ConditionalSymbology {
	/**
	 * Sentinel for "no depth known". Every real depth compares below it, so tests such as
	 * depth_value <= safety contour are false for it, and it is checked with == rather than by
	 * range.
	 */
	private static final double UNKNOWN = Double.MAX_VALUE;

	private static final Logger log = Logger
			.getLogger(S52ConditionalSymbology.class.getName());
	/**
	 * Splits S-57 list attributes such as "1,3"; one instance is reused because a compiled Pattern
	 * is immutable.
	 */
	static final Pattern commaPat = Pattern.compile(",");

	/**
	 * S-57 object class codes compared against the feature's OBJL field.
	 */
	static final int COALNE = 30;
	static final int DEPARE = 42;
	static final int DEPCNT = 43;
	static final int DRGARE = 46;
	static final int UWTROC = 153;
	static final int WRECKS = 159;

	/**
	 * Indexes into _ptList; they must match the order in which the static block adds the four
	 * lists.
	 */
	static final int LIGHTLIST = 0;
	static final int SECTRLIST = 1;
	static final int FLOATLIST = 2;
	static final int RIGIDLIST = 3;

	/**
	 * Maps a conditional symbology procedure name to its method and returns the instruction
	 * string, a concatenation of commands that each start with ';'. Names must match exactly; an
	 * unknown name is logged and yields the empty string, which adds nothing to the drawing.
	 */
	public static String CSCommandToHpgl(String CScmd, S52Poly poly) {
		Feature feature = poly.getFeature();

		if ("DEPARE01".equals(CScmd))
			return DEPARE01(feature);

		if ("DEPCNT02".equals(CScmd))
			return DEPCNT02(feature);

		if ("QUAPOS01".equals(CScmd))
			return QUAPOS01(feature);

		if ("SLCONS03".equals(CScmd))
			return SLCONS03(feature);

		if ("RESTRN01".equals(CScmd))
			return RESTRN01(feature);

		if ("RESARE02".equals(CScmd))
			return RESARE02(feature);

		if ("TOPMAR01".equals(CScmd))
			return TOPMAR01(feature);

		if ("LIGHTS05".equals(CScmd)) {
			String res = LIGHTS05(feature);
			return res;
		}

		if ("OBSTRN04".equals(CScmd))
			return OBSTRN04(feature);

		if ("WRECKS02".equals(CScmd))
			return WRECKS02(feature);

		if ("SOUNDG02".equals(CScmd))
			return SOUNDG02(feature, poly.soundingDepth);

		log.debug("returning NOOP for " + CScmd);
		return "";
	}

	/**
	 * Static state shared by every call. Registered features stay for the life of the class, so
	 * the result for a feature depends on which features at the same position were processed
	 * before it.
	 */
	static List<List<Feature>> _ptList = new ArrayList<List<Feature>>();
	static {
		// Four lists of features used for position collision detection
		_ptList.add(new ArrayList<Feature>()); // lightlist
		_ptList.add(new ArrayList<Feature>()); // sectrlist
		_ptList.add(new ArrayList<Feature>()); // floatlist
		_ptList.add(new ArrayList<Feature>()); // rigidlist

	}

	final static String version = "3.2.0";

	public static String version() {
		return version;
	}

	/**
	 * Compares only the first vertex, exactly, in x, y and z. The same instance passed twice gives
	 * false, so a feature already in a list does not collide with itself.
	 */
	static boolean S57_samePtPos(Feature geoA, Feature geoB) {
		if (geoA == geoB)
			return false;

		double x = geoA.GetGeometryRef().GetX(0);
		double y = geoA.GetGeometryRef().GetY(0);
		double z = geoA.GetGeometryRef().GetZ(0);

		double x1 = geoB.GetGeometryRef().GetX(0);
		double y1 = geoB.GetGeometryRef().GetY(0);
		double z1 = geoB.GetGeometryRef().GetZ(0);

		if (x == x1 && y == y1 && z == z1)
			return true;
		return false;
	}

	/**
	 * Returns true when a feature already in the list lies at geo's position. For SECTRLIST the
	 * sector limits are compared instead, and every outcome there is false or a move to the next
	 * entry, so that list never reports a collision.
	 */
	static boolean _atPtPos(Feature geoNew, int listNm) {
		List<Feature> curntList = _ptList.get(listNm);
		for (Feature geoOld : curntList) {
			if (S57_samePtPos(geoNew, geoOld)) {

				log.debug("_atPtPos obj at same pos " + geoNew + " " + listNm);
				
				// For lists other than SECTRLIST any shared position counts as a collision.
				if (SECTRLIST != listNm)
					return true;

				// special handling for SECTRLIST
				String Asectr1str = geoOld.GetFieldAsString("SECTR1");
				String Asectr2str = geoOld.GetFieldAsString("SECTR2");
				String Bsectr1str = geoNew.GetFieldAsString("SECTR1");
				String Bsectr2str = geoNew.GetFieldAsString("SECTR2");
				// Without all four sector limits the arcs cannot be compared, so this counts as no
				// collision.
				if (null == Asectr1str || null == Asectr2str
						|| null == Bsectr1str || null == Bsectr2str)
					return false;

				double Asectr1 = Double.parseDouble(Asectr1str);
				double Asectr2 = Double.parseDouble(Asectr2str);
				double Bsectr1 = Double.parseDouble(Bsectr1str);
				double Bsectr2 = Double.parseDouble(Bsectr2str);
				// A wrapping sector is measured clockwise through north, e.g. SECTR1 350 and
				// SECTR2 10 give 10 - 350 + 360 = 20 degrees.
				double Asweep = (Asectr1 > Asectr2) ? Asectr2 - Asectr1 + 360
						: Asectr2 - Asectr1;
				double Bsweep = (Bsectr1 > Bsectr2) ? Bsectr2 - Bsectr1 + 360
						: Bsectr2 - Bsectr1;

				// arc A does not overlap arc B
				if (Asectr2 <= Bsectr1 || Asectr1 >= Bsectr2) {
					// if this is same arc then shorten arc B (else no overlap)
					if (Asweep == Bsweep) {
						// With equal sweeps, geo's SECTR2 is pulled back one degree and written
						// into the feature with SetField, so the change outlives this call; e.g.
						// 90 becomes "89.0".
						String NewBsectr2str = "";
						NewBsectr2str = "" + (Bsectr2 - 1);
						geoNew.SetField("SECTR2", NewBsectr2str);
					}
					return false;
				}
				// A shorter registered arc does not end the search; the next registered feature is
				// checked.
				if (Asweep < Bsweep) {
					// Note: making B->SECTR1 = AS->SECTR2
					// may create an object with a sweep > 360
					continue;
				}
                return false;
			}
		}
		return false;
	}

	/**
	 * Returns 1 and leaves the list unchanged when geo collides with a registered feature;
	 * otherwise registers geo, once, and returns 0. The first feature at a position is stored, and
	 * only later ones see 1.
	 */
	static int _setPtPos(Feature geo, int listNm) {
		List<Feature> curntList = _ptList.get(listNm);
		if (_atPtPos(geo, listNm)) {
			return 1;
		}

		if (!curntList.contains(geo))
			curntList.add(geo);
		return 0;
	}

	/*
	 * Shallow Depth Contours and Shallow Water
	 * 
	 * The Mariner can select the depth contour which should be given emphasis as
	 * the shallow contour (line). If an area is bounded by the shallow contour line
	 * and the safety contour, the depth in this area is defined as shallow, and the
	 * area is shown in the "depth medium shade" (DEPMS) and in the shallow water
	 * pattern (DIAMOND1). The shallow contour can be changed from the default
	 * display (by pressing the soft key during route monitoring) (See S52:
	 * 10.4.3.1.l). If the mariner has selected two shade mode (hard key), the
	 * shallow shade DEPMS is not used, but the area is shown in the "depth medium
	 * shade" (DEPMD). The shallow pattern is not applied in the two shade display.
	 */
	static String DEPARE01(Feature feature) {
		String depare01 = "";

		String drval1str = feature.GetFieldAsString("DRVAL1");
        double drval1 = UNKNOWN;
        String drval2str = feature.GetFieldAsString("DRVAL2");
        double drval2 = UNKNOWN;

        // A missing DRVAL1 becomes -1, which _SEABED01 colours DEPIT. A missing DRVAL2 becomes
        // DRVAL1 + 0.01, e.g. 5 gives 5.01, so the drval2 > contour tests pass whenever drval1 >=
        // contour.
        drval1 = (null != drval1str && !"".equals(drval1str)) ? Double
                .parseDouble(drval1str)
                : -1;

        drval2 = (null != drval2str && !"".equals(drval2str)) ? Double
                .parseDouble(drval2str)
                : drval1 + 0.01;

		depare01 = _SEABED01(drval1, drval2);

		log.debug("depare01=" + depare01 + " rcid=" + feature.GetFieldAsString("RCID") + " drval1=" + drval1 + " drval2=" + drval2);
		
		int objl = feature.GetFieldAsInteger("OBJL");
		// Dredged areas get the depth fill plus a pattern and a dashed boundary, and the
		// restriction symbol when RESTRN is present.
		if (DRGARE == objl) {
			depare01 = depare01 + ";AP(DRGARE01)";
			// the cyan lines is below the line style
			depare01 = depare01 + ";LS(DASH,1,CHGRF)";

			if (null != feature.GetFieldAsString("RESTRN")) {
				String rescsp01 = _RESCSP01(feature);
				if (null != rescsp01)
					depare01 = depare01 + rescsp01;
			}

		}
		log.debug("depare01=" + depare01 + " rcid=" + feature.GetFieldAsString("RCID") + " drval1=" + drval1 + " drval2=" + drval2);
		
		return depare01;
	}

	/**
	 * Picks the depth area colour from the depth range and the mariner's contours. In four-shade
	 * mode the tests run shallow, safety, deep, and each later match overwrites arecol, so the
	 * deepest contour that the whole range lies beyond wins; this relies on shallow <= safety <=
	 * deep. Example with contours 2, 10 and 30: range 12-20 gives DEPMD with no pattern, range
	 * 0.5-1 gives DEPVS, and a negative DRVAL1 keeps DEPIT.
	 */
	static String _SEABED01(double drval1, double drval2) {
		String seabed01 = "";

		boolean shallow = true;
		String arecol = ";AC(DEPIT)";

		if (drval1 >= 0 && drval2 > 0) {
			arecol = ";AC(DEPVS)";
		}

		// Two-shade mode tests only the safety contour. Deeper areas get DEPDW; everything else
		// keeps DEPIT or DEPVS.
		if (true == S52MarinerParam.getInstance().isS52_MAR_TWO_SHADES()) {
			if (drval1 >= S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()
					&& drval2 > S52MarinerParam.getInstance()
							.getS52_MAR_SAFETY_CONTOUR()) {
				arecol = ";AC(DEPDW)";
				shallow = false;
			}

		} else {
			// since DEEP & MEDIUM CDOM is a tint of SHALLOW it
			// need to be drawn 1st

			if (drval1 >= S52MarinerParam.getInstance().getS52_MAR_SHALLOW_CONTOUR()
					&& drval2 > S52MarinerParam.getInstance()
							.getS52_MAR_SHALLOW_CONTOUR()) {
				arecol = ";AC(DEPMS)";
			}

			if (drval1 >= S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()
					&& drval2 > S52MarinerParam.getInstance()
							.getS52_MAR_SAFETY_CONTOUR()) {
				arecol = ";AC(DEPMD)";
				shallow = false;
			}

			if (drval1 >= S52MarinerParam.getInstance().getS52_MAR_DEEP_CONTOUR()
					&& drval2 > S52MarinerParam.getInstance().getS52_MAR_DEEP_CONTOUR()) {
				arecol = ";AC(DEPDW)";
				shallow = false;
			}
		}

		seabed01 = arecol;

		// DIAMOND1 is added only to areas not beyond the safety contour, and only when the mariner
		// enables it.
		if (true == S52MarinerParam.getInstance().isS52_MAR_SHALLOW_PATTERN()) {
			if (true == shallow) {
				seabed01 = seabed01 + ";AP(DIAMOND1)";
			}
		}
		return seabed01;
	}

	/**
	 * Only line strings take the line variant. Points, polygons and every other geometry type take
	 * the point variant.
	 */
	static String QUAPOS01(Feature geo) {
		String quapos01 = "";
		int eType = geo.GetGeometryRef().GetGeometryType();
		if (ogrConstants.wkbLineString25D == eType
				|| ogrConstants.wkbLineString == eType) {
			quapos01 = _QUALIN01(geo);
		} else {
			quapos01 = _QUAPNT01(geo);
		}
		return quapos01;
	}

	/**
	 * QUAPOS 2 to 9 gives the low-accuracy line. Other numeric values are drawn as without QUAPOS,
	 * and a non-numeric QUAPOS throws NumberFormatException.
	 */
	static String _QUALIN01(Feature geo) {
		String qualin01 = "";
		String quaposstr = geo.GetFieldAsString("QUAPOS");
		int quapos = 0;
		String line = "";

		quapos = (null == quaposstr || "".equals(quaposstr)) ? 0 : Integer.parseInt(quaposstr);
		if (quapos < 2 || quapos >= 10) {
			String objlstr = geo.GetFieldAsString("OBJL");
			int objl = (null == objlstr) ? 0 : Integer
					.parseInt(objlstr);

			// Without a low-accuracy QUAPOS, a coastline with CONRAD "1" gets a wide line listed
			// before the normal coastline line; every other case gets the normal line only.
			if (COALNE == objl) {
				String conradstr = geo.GetFieldAsString("CONRAD");

				if (null != conradstr && !"".equals(conradstr)) {
					if ("1".equals(conradstr)) {
						line = ";LS(SOLD,3,CHMGF);LS(SOLD,1,CSTLN)";
					} else
						line = ";LS(SOLD,1,CSTLN)";
				} else {
					line = ";LS(SOLD,1,CSTLN)";
				}
			} else {
				line = ";LS(SOLD,1,CSTLN)";
			}

		} else {
			line = ";LC(LOWACC21)";
		}

		if (null != line)
			qualin01 = line;
		return qualin01;
	}

	static String _QUAPNT01(Feature geo) {
		String quapnt01 = "";
		boolean accurate = true;
		String quaposstr = geo.GetFieldAsString("QUAPOS");
		int quapos = (null == quaposstr || "".equals(quaposstr)) ? 0 : Integer
				.parseInt(quaposstr);

		if (null != quaposstr && (2 <= quapos && quapos < 10)) {
			accurate = false;
		}

		if (!accurate) {
			quapnt01 = ";SY(LOWACC01)";
		}

		return quapnt01;
	}

	/*
	 * Safety Contour
	 * 
	 * The depth contour selected by the Mariner as the safety contour is
	 * highlighted (See S52: 10.4.3.1.k).
	 */
	static String DEPCNT02(Feature geo) {
		String depcnt02 = "";
		boolean safe = false;

		String objlstr = "";
		int objl = 0;
		String quaposstr = "";
		int quapos = 0;

		objlstr = geo.GetFieldAsString("OBJL");
		objl = (null != objlstr && !"".equals(objlstr)) ? Integer
				.parseInt(objlstr) : 0;

		// The DRVAL test applies to DEPARE 2.5D lines and to every 2D line string whatever its
		// class; all other geometry is tested through VALDCO. A line is the safety contour when
		// the safety value lies within [DRVAL1, DRVAL2], e.g. safety 10 with 5-15.
		int eType = geo.GetGeometryRef().GetGeometryType();
		if ((DEPARE == objl && ogrConstants.wkbLineString25D == eType)
				|| ogrConstants.wkbLineString == eType) {
			double drval1 = geo.GetFieldAsDouble("DRVAL1");
			double drval2 = geo.GetFieldAsDouble("DRVAL2");

			if (drval1 <= S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()) {
				if (drval2 >= S52MarinerParam.getInstance()
						.getS52_MAR_SAFETY_CONTOUR()) {
					safe = true;
				}
			} else {
				@SuppressWarnings("unused")
				Feature geoTmp = geo;
			}
			@SuppressWarnings("unused")
			double depth_value = drval1;
		} else {
			double valdco = geo.GetFieldAsDouble("VALDCO");
			@SuppressWarnings("unused")
			double depth_value = valdco;

			// VALDCO must equal the mariner's value exactly, compared as doubles.
			if (valdco == S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()) {
				safe = true;
			} else if (valdco > S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR()) {
				@SuppressWarnings("unused")
				Feature geoTmp = geo;
			}
		}

		quaposstr = geo.GetFieldAsString("QUAPOS");

		// QUAPOS 2 to 9 gives a dashed line; other values, or no QUAPOS, a solid one.
		quapos = (null == quaposstr || "".equals(quaposstr)) ? 0 : Integer.parseInt(quaposstr);
		if (2 <= quapos && quapos < 10) {
			if (safe) {
				depcnt02 = ";LS(DASH,2,DEPSC)";
			} else {
				depcnt02 = ";LS(DASH,1,DEPCN)";
			}
		} else {
			if (safe) {
				depcnt02 = ";LS(SOLD,2,DEPSC)";
			} else {
				depcnt02 = ";LS(SOLD,1,DEPCN)";
			}
		}
		// The OP command is always appended, with or without a line style.
		if (safe) {
			depcnt02 = depcnt02 + ";OP(8OD13010)";
		} else {
			depcnt02 = depcnt02 + ";OP(---33020)";
		}

		return depcnt02;
	}

	static String SLCONS03(Feature geo) {
		String slcons03 = "";

		String valstr = "";
		String cmdw = "";
		int val;
		// QUAPOS must be absent, empty or numeric.
		String quaposstr = geo.GetFieldAsString("QUAPOS");
		int quapos = (null == quaposstr || "".equals(quaposstr)) ? 0 : Integer
				.parseInt(quaposstr);

		int eType = geo.GetGeometryRef().GetGeometryType();
		if (ogrConstants.wkbPoint25D == eType
				|| ogrConstants.wkbPoint == eType) {
			if (null != quaposstr && !"".equals(quaposstr)) {
				if (2 <= quapos && quapos < 10) {
					cmdw = ";SY(LOWACC01)";
				}
			}
		} else { // assume Line or Area
			// For lines and areas the checks run in this order: QUAPOS 2 to 9, then CONDTN 1 or 2,
			// then CATSLC 6, 15 or 16, then WATLEV 3 or 4, else a solid line.
			if (2 <= quapos && quapos < 10) {
				cmdw = ";LC(LOWACC01)";
			} else {
				valstr = geo.GetFieldAsString("CONDTN");

				if ((null != valstr)
						&& ("1".equals(valstr) || "2".equals(valstr))) {
					cmdw = ";LS(DASH,1,CSTLN)";
				} else {
					val = 0;
					valstr = geo.GetFieldAsString("CATSLC");
					val = (null == valstr || "".equals(valstr)) ? 0
							: Integer.parseInt(valstr);
					if (null != valstr && (6 == val || 15 == val || 16 == val)) {
						cmdw = ";LS(SOLD,4,CSTLN)";
					} else {
						valstr = geo.GetFieldAsString("WATLEV");
						if (null != valstr && "2".equals(valstr)) {
							cmdw = ";LS(SOLD,2,CSTLN)";
						} else if (null != valstr
								&& ("3".equals(valstr) || "4".equals(valstr))) {
							cmdw = ";LS(DASH,2,CSTLN)";
						} else {
							cmdw = ";LS(SOLD,2,CSTLN)";
						}
					}
				}
			}
		}

		slcons03 = slcons03 + cmdw;
		return slcons03;
	}

	static String LIGHTS05(Feature geo) {

		// Order of cases: CATLIT 10, 13 or 11 return a fixed symbol at once. A sector of 1 to 359
		// degrees becomes an arc and returns. Anything else is drawn as a light flare and
		// registered in LIGHTLIST.
		String lights05 = "";
		String valnmrstr = geo.GetFieldAsString("VALNMR");
		double valnmr = 0;
		String catlitstr = geo.GetFieldAsString("CATLIT");

		boolean flare_at_45 = false;
		int extend_arc_radius = 1;

		String sectr1str = "";
		String sectr2str = "";
		double sectr1 = 0;
		double sectr2 = 0;

		String colourstr = "";
		String orientstr = "";
		double sweep = 0;

		valnmr = (null != valnmrstr && !"".equals(valnmrstr)) ? Double
				.parseDouble(valnmrstr) : 9;

		log.debug("catlitstr=" + catlitstr);

		if (null != catlitstr && !"".equals(catlitstr)) {
			// Items are compared whole, so CATLIT "10" matches here, while "1|20" below does not
			// match "10".
			if (containsSubString(catlitstr,"10|13")) {
				// directional function
				// NOTE: this should be a len 3 arrow, the
				// label will be anotated from CSYMB LITDSN01

				lights05 = lights05 + ";SY(LIGHTS82)";
				log.debug("lights05=" + lights05);
				return lights05;
			} else {
				log.debug("advanced light " + catlitstr);
			}

			if (containsSubString(catlitstr,"11")) {
				// leading light
				// NOTE: the two arrow length need to be
				// known & there oriantation
				lights05 = lights05 + ";SY(LIGHTS81)";
				log.debug("lights05=" + lights05);
				return lights05;
			}

			if (containsSubString(catlitstr,"1|20")) {
				// 1 - directional 20 - moire effect
				orientstr = geo.GetFieldAsString("ORIENT");
				// ORIENT is read only when CATLIT has 1 or 20. The same test in the all-round
				// branch depends on it having been set here.
				if (null != orientstr && !"".equals(orientstr)) {
					lights05 = lights05 + ";LS(DASH,1,CHBLK)";
				}
			}
		}

		colourstr = geo.GetFieldAsString("COLOUR");
		log.debug("colourstr=" + colourstr);

		if (null == colourstr || "".equals(colourstr)) {
			// white set as defaul if not set
			colourstr = "14";
		}

		sectr1str = geo.GetFieldAsString("SECTR1");
		sectr1 = (null != sectr1str && !"".equals(sectr1str)) ? Double
				.parseDouble(sectr1str) : 0;

		sectr2str = geo.GetFieldAsString("SECTR2");
		sectr2 = (null != sectr2str && !"".equals(sectr2str)) ? Double
				.parseDouble(sectr2str) : 0;

		// Both sector limits must be present; with only one, the light is treated as all-round.
		if (null != sectr1str && null != sectr2str && !"".equals(sectr1str)
				&& !"".equals(sectr2str)) {
			// sector light
			if (null != sectr1str && !"".equals(sectr1str)) {
				if (sectr1 > sectr2) {
					sweep = sectr2 - sectr1 + 360;
				} else {
					sweep = sectr2 - sectr1;
				}
			} else {
				sectr1 = sectr2 = 0;
			}

			// Sweeps under 1 degree and exactly 360 are not drawn as arcs. They get a flare at 135
			// and return before the LIGHTLIST registration.
			if (!(sweep < 1) && sweep != 360) {
				// The result is written into the feature as "extend_arc_radius". Because _atPtPos
				// never reports a collision for SECTRLIST, the value written is always "N".
				extend_arc_radius = _setPtPos(geo, SECTRLIST);
				if (extend_arc_radius == 1) {
					geo.SetField("extend_arc_radius", "Y");
				} else {
					geo.SetField("extend_arc_radius", "N");
				}

				String litvisstr = geo.GetFieldAsString("LITVIS");
				log.debug("litvisstr=" + litvisstr);
				lights05 = lights05 + ";LS(DASH,1,CHBLK)";

				// LITVIS 3, 7 or 10 fill the arc with CHBLK and set "faint_light" on the feature;
				// otherwise the fill follows COLOUR.
				if (containsSubString(litvisstr,"3|7|10")) {
					lights05 = lights05 + ";AC(CHBLK)";
					geo.SetField("faint_light", "Y");
				} else {
					String col = ";AC(CHMGD)";
					// Single colour: 3 gives LITRD, 4 gives LITGN, 1, 6 or 13 give LITYW, and
					// anything else CHMGD. Two colours give LITRD for 1 and 3, LITGN for 1 and 4.
					// Three or more keep CHMGD.
					if (!colourstr.contains(",")) {
						if (containsSubString(colourstr,"3")) {
							col = ";AC(LITRD)";
						} else if (containsSubString(colourstr,"4")) {
							col = ";AC(LITGN)";
						} else if (containsSubString(colourstr,"1|6|13")) {
							col = ";AC(LITYW)";

						}
					} else {
						if (colourstr.split(",").length == 2) {
							if (containsSubString(colourstr,"1") && containsSubString(colourstr,"3")) {
								col = ";AC(LITRD)";
							} else if (containsSubString(colourstr,"1")
									&& containsSubString(colourstr,"4")) {
								col = ";AC(LITGN)";

							}
						}
					}
					lights05 = lights05 + col;
				}

				log.debug("lights05=" + lights05);
				return lights05;
			}

			// _selSYcol leaves the SY command open; the rotation and closing parenthesis are
			// appended right after it.
			String sym = _selSYcol(colourstr);

			lights05 = lights05 + sym;
			lights05 = lights05 + ",135)";

			// Alarms & Indications - Text : TXT TEXT attributes of CSYMB" in S52 SPEC
			if (S52MarinerParam.getInstance().isS52_MAR_SHOW_TEXT()) {
				String litdsn01 = _LITDSN01(geo);
				if (null != litdsn01 && !"".equals(litdsn01)) {
					lights05 = lights05 + ";TX('";
					lights05 = lights05 + litdsn01;
					lights05 = lights05 + "',3,2,3,'15110',2,0,CHBLK,23)";
				}
			}

			log.debug("lights05=" + lights05);
			return lights05;
		}

		log.debug("not a sector light sectr2str=" + sectr2str + " sectr1str=" + sectr1str);

		// The first light at a position is stored and draws its flare at 135. Any later light
		// there draws at 145 and shifts its text, so the two flares do not coincide.
		flare_at_45 = (_setPtPos(geo, LIGHTLIST) > 0) ? true : false;

		// not a sector light

		// S52:S52: 10.1.5.1 Light Colour Symbols & (& g) direction of light shall be
		// shown, however this study depart form this rule and bearing is given by LUP
		// attribute ORIENT

		String sym = _selSYcol(colourstr);

		if (containsSubString(catlitstr,"1|20")) {
			// 1 - directional 20 - moire effect
			if (null != orientstr && !"".equals(orientstr)) {
				lights05 = lights05 + sym;
				// ORIENT text is used unchanged as the symbol rotation.
				lights05 = lights05 + "," + orientstr + ")";

				lights05 = lights05
						+ ";TE('%03.0lf deg','ORIENT',3,3,3,'15110',3,1,CHBLK,23)";
			} else {
				// A directional light without ORIENT is drawn as QUESMRK1.
				lights05 = lights05 + ";SY(QUESMRK1)";
			}

		} else {
			lights05 = lights05 + sym;

			// NOTE: the tail of the light show light character over the
			// the flare line
			if (flare_at_45) {
				lights05 = lights05 + ",145)";
			} else
				lights05 = lights05 + ",135)";
		}

		// Alarms & Indications - Text : TXT TEXT attributes of CSYMB" in S52 SPEC
		if (S52MarinerParam.getInstance().isS52_MAR_SHOW_TEXT()) {
			String litdsn01 = _LITDSN01(geo);
			if (null != litdsn01 && !"".equals(litdsn01)) {
				lights05 = lights05 + ";TX('";
				lights05 = lights05 + litdsn01;

				if (flare_at_45)
					lights05 = lights05 + "',3,3,3,'15110',2,-1,CHBLK,23)";
				else
					lights05 = lights05 + "',3,2,3,'15110',2,0,CHBLK,23)";
			}
		}

		return lights05;
	}

	// Alarms & Indications - Text : TXT (TEXT attributes of CSYMB) (ref S52
	// appendix table A-14)
	static String _LITDSN01(Feature geo) {
		// Builds the light description text. For example, CATLIT "1", LITCHR "2", COLOUR "3",
		// HEIGHT "12" and VALNMR "9" give "Dir Fl R 12m 9M". Only the first item of each list
		// attribute is used, and unknown codes add "? " and are logged.
		String litdsn01 = "";
		String gstr = "";

		String catlitstr = geo.GetFieldAsString("CATLIT");
		String litchrstr = geo.GetFieldAsString("LITCHR");
		String colourstr = geo.GetFieldAsString("COLOUR");
		String statusstr = geo.GetFieldAsString("STATUS");

		// retrieve category name
		if (null != catlitstr && !"".equals(catlitstr)) {
			String tmp = null;
			if (catlitstr.matches(",")) {
				log.error("ERROR: more then one 'category of light' (CATLIT), other not displayed\n");
			}
			Scanner s = new Scanner(catlitstr).useDelimiter(commaPat);
			// nextInt throws when the first item is not an integer. COLOUR below is the only field
			// guarded with hasNextInt, where a non-integer becomes 0 and then "? ". CATLIT, COLOUR
			// and STATUS are lists, read up to their first comma.
			switch (s.nextInt()) {
			case 1:
				tmp = "Dir ";
				break;
			case 5:
				tmp = "Aero ";
				break;
			default:
				tmp = "? ";
				log.error("ERROR: no abreviation for CATLIT\n");
			}
			litdsn01 = litdsn01 + tmp;
		}

		// retrive light characteristic
		if (null != litchrstr && !"".equals(litchrstr)) {
			String tmp = null;
			if (litchrstr.matches(",")) {
				log.error("ERROR: more then one 'light characteristic' (LITCHR), "
						+ "other not displayed\n");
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
				log.error("ERROR: no abreviation for LITCHR\n");
			}
			litdsn01 = litdsn01 + tmp;
		}

		// retrive colour
		if (null != colourstr && !"".equals(colourstr)) {
			String tmp = null;
			if (colourstr.matches(",")) {
				log.error("ERROR: more then one 'colour' (COLOUR), other not displayed\n");
			}
			Scanner s = new Scanner(colourstr).useDelimiter(commaPat);
			switch (s.hasNextInt() ? s.nextInt() : 0) {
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
				log.error("ERROR: no abreviation for COLOUR\n");
			}
			litdsn01 = litdsn01 + tmp;
		}

		// retrive height
		gstr = geo.GetFieldAsString("HEIGHT");
		// HEIGHT and VALNMR are copied as text, without formatting.
		if (null != gstr && !"".equals(gstr)) {
			litdsn01 = litdsn01 + gstr;
			litdsn01 = litdsn01 + "m ";
		}

		// retrive signal group
		gstr = geo.GetFieldAsString("SIGGRP");
		// SIGGRP and SIGPER never reach the text; they are only logged.
		if (null != gstr && !"".equals(gstr)) {
			log.error("WARNING: SIGGRP not translated into text\n");
		}

		// retrive signal period
		gstr = geo.GetFieldAsString("SIGPER");
		if (null != gstr && !"".equals(gstr)) {
			log.error("WARNING: SIGPER not translated into text\n");
		}

		// retrive status
		if (null != statusstr && !"".equals(statusstr)) {
			String tmp = null;
			if (statusstr.matches(",")) {
				log.error("ERROR: more then one 'status' (STATUS), other not displayed\n");
			}
			Scanner s = new Scanner(statusstr).useDelimiter(commaPat);
			switch (s.nextInt()) {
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
				log.error("ERROR: no abreviation for STATUS " + statusstr + "\n");
			}
			litdsn01 = litdsn01 + tmp;
		}

		// retrive range
		gstr = geo.GetFieldAsString("VALNMR");
		if (null != gstr && !"".equals(gstr)) {
			litdsn01 = litdsn01 + gstr;
			litdsn01 = litdsn01 + "M";
		}
		return litdsn01;
	}

	// select appropriate LIGHTDEF set
	static String _selSYcol(String buf) {
		// Returns an unterminated SY command, so callers must append ",angle)". buf must not be
		// null. Single colours are tested in this order: 3 gives LIGHTS01, 4 gives LIGHTS02, and
		// 1, 6 or 13 give LIGHTS03, anything else LIGHTDEF. So "1,3" gives LIGHTS01.
		String sym = ";SY(LIGHTDEF";

		if (!buf.contains(",")) {
            if (containsSubString(buf,"3")) {
				sym = ";SY(LIGHTS01";
			} else if (containsSubString(buf,"4")) {
				sym = ";SY(LIGHTS02";
			} else if (containsSubString(buf,"1|6|13")) {
				sym = ";SY(LIGHTS03";
			}

		} else
		// 2 colours
		if (buf.split(",").length == 2) {
			if (containsSubString(buf,"1") && containsSubString(buf,"3")) {
				sym = ";SY(LIGHTS01";
			} else if (containsSubString(buf,"1") && containsSubString(buf,"4")) {
				sym = ";SY(LIGHTS02";
			}
		}
		// 3 colour - no light
		return sym;
	}

	static String RESTRN01(Feature geo) {
		String restrn01str = geo.GetFieldAsString("RESTRN");
		String restrn01 = "";

		// A null RESTRN yields only OP(----); otherwise only the restriction symbol is returned,
		// with no OP command.
		if (null != restrn01str) {
			restrn01 = _RESCSP01(geo);
		} else
			restrn01 = ";OP(----)";
		return restrn01;
	}

	static String _RESCSP01(Feature geo) {
		String rescsp01 = "";
		String restrnstr = geo.GetFieldAsString("RESTRN");
		String symb = "";

		log.debug("RESTRN=" + restrnstr);

		// RESTRN values follow a fixed precedence: 7, 10 or 16 choose ENTRES, then 1 or 2 choose
		// ACHRES, then 3 to 6 FSHRES, then 11 to 15 INFARE51, else RSRDEF51. Within a group the 61
		// variant is tested before the 71 variant, so "7,1,11" gives ENTRES61. A null or empty
		// RESTRN returns "".
		if (null != restrnstr && !"".equals(restrnstr)) {

			if (containsSubString(restrnstr,"7|10|16")) {
				// S-52: 10.3.4.1 b b)
				if (containsSubString(restrnstr,"1|2|4|5|6")) {
					// S-52: 10.3.4.1 b b) ii)
					symb = ";SY(ENTRES61)";
				} else if (containsSubString(restrnstr,"11|12|13|14|15")) {
					// S-52: 10.3.4.1 b b) iii)
					symb = ";SY(ENTRES71)";
				} else {
					symb = ";SY(ENTRES51)";
				}
			} else if (containsSubString(restrnstr,"1|2")) {
				// S-52: 10.3.4.1 b a)
				if (containsSubString(restrnstr,"3|4|5|6")) {
					// S-52: 10.3.4.1 b a) ii)
					symb = ";SY(ACHRES61)";
				} else if (containsSubString(restrnstr,"11|12|13|14|15")) {
					// S-52: 10.3.4.1 b a) iii)
					symb = ";SY(ACHRES71)";
				} else {
					symb = ";SY(ACHRES51)";
				}
			} else if (containsSubString(restrnstr,"3|4|5|6")) {
				// S-52:10.3.4.1 b c)
				if (containsSubString(restrnstr,"11|12|13|14|15")) {
					// S-52: 10.3.4.1 b c) ii)
					symb = ";SY(FSHRES71)";
				} else {
					symb = ";SY(FSHRES51)";
				}
			} else if (containsSubString(restrnstr,"11|12|13|14|15")) {
				// S-52: 10.3.4.1 b b) ii)
				symb = ";SY(INFARE51)";
			} else {
				symb = ";SY(RSRDEF51)";
			}

			rescsp01 = symb;
		}
		return rescsp01;
	}

	static String RESARE02(Feature geo) {
		// Output order is OP priority, then boundary, then symbol. The boundary is a symbolized
		// line when the mariner selects symbolized boundaries, else a dashed CHMGD line. The
		// RESTRN precedence matches _RESCSP01, with CATREA 1, 10, 11, 14, 16, 23, 25 or 31
		// choosing the 61 variant and 4, 5, 6, 7, 12, 22, 24, 26, 27 or 30 the 71 variant.
		String resare02 = "";
		String restrnstr = geo.GetFieldAsString("RESTRN");

		String catreastr = geo.GetFieldAsString("CATREA");
		String symb = "";
		String line = "";
		String prio = "";

		// S-52: 10.3.4.1 b
		if (null != restrnstr && !"".equals(restrnstr)) {
			// S-52: 10.3.4.1 b b)
			if (containsSubString(restrnstr,"7|10|16")) {

				// S-52: 10.3.4.1 b b) ii)
				if (containsSubString(restrnstr,"1|2|3|4|5|6")) {
					symb = ";SY(ENTRES61)";
				} else if ((null != catreastr && containsSubString(catreastr,"1|10|11|14|16|23|25|31"))) {
					// S-52: 10.3.4.1 b b) ii) ii)
					symb = ";SY(ENTRES61)";
				} else if (containsSubString(restrnstr,"11|12|13|14|15")) {
					// S-52: 10.3.4.1 b b) iii)
					symb = ";SY(ENTRES71)";
				} else if (null != catreastr && containsSubString(catreastr,"4|5|6|7|12|22|24|26|27|30")) {
					symb = ";SY(ENTRES71)";
				} else {
					symb = ";SY(ENTRES51)";
				}

				if (S52MarinerParam.getInstance().isS52_MAR_SYMBOLIZED_BND()) {
					line = ";LC(CTYARE51)";
				} else {
					line = ";LS(DASH,2,CHMGD)";

				}
				prio = ";OP(6---)";

			} else {

				if (containsSubString(restrnstr,"1|2")) {
					// S-52: 10.3.4.1 b a)
					if (containsSubString(restrnstr,"3|4|5|6")) {
						// S-52: 10.3.4.1 b a) ii)
						symb = ";SY(ACHRES61)";
					} else if ((null != catreastr && containsSubString(catreastr,"1|10|11|14|16|23|25|31"))) {
						// S-52: 10.3.4.1 b a) ii) ii)
						symb = ";SY(ACHRES61)";
					} else if (containsSubString(restrnstr,"11|12|13|14|15")) {
						// S-52: 10.3.4.1 b a) iii)
						symb = ";SY(ACHRES71)";
					} else if (null != catreastr && containsSubString(catreastr,"4|5|6|7|12|22|24|26|27|30")) {
						symb = ";SY(ACHRES71)";
					} else {
						symb = ";SY(ACHRES51)";
					}

					if (S52MarinerParam.getInstance().isS52_MAR_SYMBOLIZED_BND()) {
						line = ";LC(ACHRES51)";
					} else {
						line = ";LS(DASH,2,CHMGD)";
					}

					prio = ";OP(6---)";

				} else {
					if (containsSubString(restrnstr,"3|4|5|6")) {
						// S-52: 10.3.4.1 b b)
						if ((null != catreastr && containsSubString(catreastr,"1|10|11|14|16|23|25|31"))) {
							// S-52: 10.3.4.1 b c) ii)
							symb = ";SY(FSHRES51)";
						} else if (containsSubString(restrnstr,"11|12|13|14|15")) {
							// S-52: 10.3.4.1 b b) ii)
							symb = ";SY(FSHRES71)";
						} else if (null != catreastr && containsSubString(catreastr,"4|5|6|7|12|22|24|26|27|30")) {
							symb = ";SY(FSHRES71)";
						} else {
							symb = ";SY(FSHRES51)";
						}

						if (S52MarinerParam.getInstance().isS52_MAR_SYMBOLIZED_BND()) {
							line = ";LC(FSHRES51)";
						} else {
							line = ";LS(DASH,2,CHMGD)";
						}

						prio = ";OP(6---)";
					} else {

						if (containsSubString(restrnstr,"11|12|13|14|15")) {
							// S-52: 10.3.4.1 b b) ii)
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
			}
		} else {
			// Without RESTRN the symbol comes from CATREA alone, and prio stays empty.
			if (null != catreastr) {
				if (containsSubString(catreastr,"1|10|11|14|16|23|25|31")) {
					// S-52: 10.3.4.1 a a) ii) i)
					if (containsSubString(catreastr,"4|5|6|7|12|22|24|26|27|30")) {
						symb = ";SY(CTYARE71)";
					} else {
						symb = ";SY(CTYARE51)";
					}
				} else if (containsSubString(catreastr,"4|5|6|7|12|22|24|26|27|30")) {
					symb = ";SY(INFARE51)";
				} else {
					symb = ";SY(RSRDEF51)";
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

		if (null != prio)
			resare02 = resare02 + prio;
		resare02 = resare02 + line;
		resare02 = resare02 + symb;

		return resare02;
	}

	static String TOPMAR01(Feature geo) {
		// The topmark follows TOPSHP, using the floating table when a feature already in FLOATLIST
		// lies at the same position and the rigid table otherwise. This method only reads the
		// lists and never registers geo. TOPSHP must be numeric; a null TOPSHP gives QUESMRK1.
		String topshpstr = geo.GetFieldAsString("TOPSHP");
		String topmar = "";
		String sy = "";

		if (null == topshpstr) {
			sy = ";SY(QUESMRK1)";
		} else {
			boolean floating = false;
			int topshp = (null == topshpstr) ? 0 : Integer
					.parseInt(topshpstr);

			if (true == _atPtPos(geo, FLOATLIST)) {
				floating = true;
			} else {
				if (true == _atPtPos(geo, RIGIDLIST)) {
					floating = false;
				}
			}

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
				}
			} else {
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
				}
			}
		}
		topmar = sy;

		return topmar;
	}

    /**
     * True when any comma-separated item of str equals any '|'-separated alternative in subStrs.
     * For example, ("1,13", "3|13") is true and ("13", "1|3") is false. Items are compared as
     * whole strings, so leading zeros or spaces make values differ. An empty str gives false, and
     * a null str throws NullPointerException.
     */
    static boolean containsSubString(String str, String subStrs) {
        if ("".equals(str)) {
            return false;
        }
        Pattern barPat = Pattern.compile("\\|");
        String[] inputList = commaPat.split(str);
        String[] checkList = barPat.split(subStrs);
        for (String i : inputList) {
            for (String s : checkList) {
                if (i.equals(s)) {
                    return true;
                }
            }
        }

        return false;
    }

	static String OBSTRN04(Feature geo) {
		String obstrn04str = "";
		String sndfrm02str = "";

		String udwhaz03str = "";

		// Depth comes from VALSOU when present. Otherwise it comes, for areas, from touching depth
		// features, else from a CATOBS/WATLEV default. The defaults -15, 0 and 0.01 all lie at or
		// above any non-negative safety contour, so the isolated danger test runs for them.
		String valsoustr = geo.GetFieldAsString("VALSOU");
		double valsou = UNKNOWN;
		double depth_value = UNKNOWN;
		double least_depth = UNKNOWN;

		// use VALSOU to determine is sounding to be displayed

		if (null != valsoustr & !"".equals(valsoustr)) {
			valsou = Double.parseDouble(valsoustr);
			depth_value = valsou;
			sndfrm02str = SNDFRM02(geo, depth_value);
		} else {
			if (OGRUtils.isPolygon(geo)) {
				least_depth = DEPVAL01(geo, least_depth);
			}

			if (UNKNOWN == least_depth) {
				String catobsstr = geo.GetFieldAsString("CATOBS");
				String watlevstr = geo.GetFieldAsString("WATLEV");

				// CATOBS "6" and WATLEV "3" give 0.01, WATLEV "5" gives 0.0, and everything else
				// gives -15.
				if (null != catobsstr && "6".equals(catobsstr)) {
					depth_value = 0.01;
				} else {
					if (null != watlevstr && !"".equals(watlevstr))
						switch (watlevstr.charAt(0)) {
						case '5':
							depth_value = 0.0;
							break;
						case '3':
							depth_value = 0.01;
							break;
						default:
							depth_value = -15.0;
						}
					else
						depth_value = -15.0;
				}

			} else
				depth_value = least_depth;
		}

		// A null result means no danger, which callers distinguish from "".
		udwhaz03str = UDWHAZ03(geo, depth_value);

		geo.GetGeometryRef().GetGeometryType();

		// test for Point Geometry (line geo have ptfeat extracted from IC curve)
		if (OGRUtils.isPoint(geo)) {
			boolean sounding = false;
			String quapnt01str = QUAPNT01(geo);

			// An isolated danger replaces every other point symbol and the sounding.
			if (null != udwhaz03str) {
				obstrn04str = obstrn04str + udwhaz03str;

				if (null != quapnt01str)
					obstrn04str = obstrn04str + quapnt01str;

				return obstrn04str;
			}

			if (UNKNOWN != valsou) {
				// VALSOU of 20 or less picks the symbol by object class and WATLEV; deeper values
				// get DANGER02 with no sounding.
				if (valsou <= 20) {
					String objlstr = geo.GetFieldAsString("OBJL");
					int objl = ("".equals(objlstr)) ? 0 : Integer
							.parseInt(objlstr);
					String watlevstr = geo
							.GetFieldAsString("WATLEV");

					if (UWTROC == objl) {
						if (null != watlevstr && !"".equals(watlevstr))
							switch (watlevstr.charAt(0)) {
							case '4':
							case '5':
								obstrn04str = obstrn04str + ";SY(UWTROC04)";
								sounding = false;
								break;
							case '3':
								obstrn04str = obstrn04str + ";SY(DANGER01)";
								sounding = true;
								break;
							default:
								obstrn04str = obstrn04str + ";SY(DANGER01)";
								sounding = true;
							}
						else {
							obstrn04str = obstrn04str + ";SY(DANGER01)";
							sounding = true;
						}
					} else {
						if (null != watlevstr && !"".equals(watlevstr))
							switch (watlevstr.charAt(0)) {
							case '1':
							case '2':
								obstrn04str = obstrn04str + ";SY(OBSTRN11)";
								sounding = false;
								break;
							case '4':
								obstrn04str = obstrn04str + ";SY(DANGER03)";
								sounding = true;
								break;
							case '3':
								obstrn04str = obstrn04str + ";SY(DANGER01)";
								sounding = true;
								break;
							case '5':
								obstrn04str = obstrn04str + ";SY(DANGER03)";
								sounding = true;
								break;
							default:
								obstrn04str = obstrn04str + ";SY(DANGER01)";
								sounding = true;
							}
						else {
							obstrn04str = obstrn04str + ";SY(DANGER01)";
							sounding = true;
						}
					}
				} else {
					obstrn04str = obstrn04str + ";SY(DANGER02)";
					sounding = false;
				}
			} else {
				// obstn catagory is given - not as sounding

				String objlstr = geo.GetFieldAsString("OBJL");
				int objl = ("".equals(objlstr)) ? 0 : Integer
						.parseInt(objlstr);
				String watlevstr = geo.GetFieldAsString("WATLEV");

				if (UWTROC == objl) {
					if ("".equals(watlevstr)) {
						obstrn04str = obstrn04str + ";SY(UWTROC04)";
					} else {
						if ('3' == watlevstr.charAt(0))
							obstrn04str = obstrn04str + ";SY(UWTROC03)";
						else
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
						}
					}
				}
			}

			// add the sounding
			if (true == sounding) {
				// The sounding follows only symbols that set sounding to true.
				if (!"".equals(sndfrm02str))
					obstrn04str = obstrn04str + sndfrm02str;
			}

			// Point geography - add
			if (null != quapnt01str && !"".equals(quapnt01str))
				obstrn04str = obstrn04str + quapnt01str;

			return obstrn04str;
		}

		if (OGRUtils.isLine(geo)) {

			String quaposstr = geo.GetFieldAsString("QUAPOS");
			int quapos = 0;

			if (null != quaposstr && !"".equals(quaposstr)) {
				quapos = Integer.parseInt(quaposstr);
				// The low-accuracy line variant depends on whether an isolated danger was found.
				if (2 <= quapos && quapos < 10) {
					// low accuracy
					if (null != udwhaz03str && !"".equals(udwhaz03str)) {
						obstrn04str = obstrn04str + ";LC(LOWACC41)";
					} else
						obstrn04str = obstrn04str + ";LC(LOWACC31)";
				}
			}

			if (null != udwhaz03str)
				obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";

			if (UNKNOWN != valsou) {
				if (valsou <= 20)
					obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
				else
					// valsou > 20
					obstrn04str = obstrn04str + ";LS(DASH,2,CHBLK)";
			} else
				obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";

			if (null != udwhaz03str)
				obstrn04str = obstrn04str + udwhaz03str;
			else {
				if (UNKNOWN != valsou) {
					if (valsou <= 20)
						obstrn04str = obstrn04str + sndfrm02str;
				}
			}
			return obstrn04str;
		}

		// is Area opbject
		String quapnt01str = _QUAPNT01(geo);

		if (null != udwhaz03str && !"".equals(udwhaz03str)) {

			obstrn04str = obstrn04str + ";AC(DEPVS);AP(FOULAR01)";
			obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";

			obstrn04str = obstrn04str + udwhaz03str;

			// Area geography - add
			if (null != quapnt01str)
				obstrn04str = obstrn04str + quapnt01str;

			return obstrn04str;
		}

		// Areas without danger get a boundary chosen by VALSOU as lines do, followed by the
		// sounding.
		if (UNKNOWN != valsou) {
			if (valsou <= 20)
				obstrn04str = obstrn04str + ";LS(DOTT,2,CHBLK)";
			else
				obstrn04str = obstrn04str + ";LS(DASH,2,CHBLK)";

			obstrn04str = obstrn04str + sndfrm02str;
		} else {
			// NULL == VALSOU
			String watlevstr = geo.GetFieldAsString("WATLEV");

			if (null != watlevstr && "".equals(watlevstr)) {

				obstrn04str = obstrn04str + ";AC(DEPVS);LS(DOTT,2,CHBLK)";
			} else {
				switch (watlevstr.charAt(0)) {
				case '2':
				case '1':
					obstrn04str = obstrn04str + ";AC(CHBRN);LS(SOLD,2,CSTLN)";
					break;
				case '3':
					{
						String catobsstr = geo.GetFieldAsString("CATOBS");
						if (null != catobsstr && !"".equals(catobsstr)
								&& '6' == catobsstr.charAt(0)) {
							obstrn04str = obstrn04str
									+ ";AC(DEPVS);AP(FOULAR01);LS(DOTT,2,CHBLK)";
						} else
							obstrn04str = obstrn04str + ";AC(DEPVS);LS(DOTT,2,CHBLK)";
					}
					break;
				case '5':
					obstrn04str = obstrn04str + ";AC(DEPVS);LS(DOTT,2,CHBLK)";
					break;
				case '4':
					obstrn04str = obstrn04str + ";AC(DEPIT);LS(DASH,2,CSTLN)";
					break;
				default:
					obstrn04str = obstrn04str + ";AC(DEPVS);LS(DOTT,2,CHBLK)";
					break;
				}
			}
		}
		// Area geography - add
		obstrn04str = obstrn04str + quapnt01str;

		log.error("obstrn04str=" + obstrn04str + " valsou=" + valsou
				+ " depth_value=" + depth_value + " least_depth="
				+ least_depth + " RCID=" + geo.GetFieldAsString("RCID"));

		return obstrn04str;
	}

	// S-52:A2: 1.17 'Sequences of Symbols'
	static String SNDFRM02(Feature geo, double depth_value) {
		// Builds a sounding from digit symbols named prefix + position + digit. The prefix is
		// SOUNDS when depth_value <= safety depth, else SOUNDG. The integer part is truncated
		// toward zero.
		String sndfrm02 = "";
		String symbol_prefix = "";
		String tecsoustr = geo.GetFieldAsString("TECSOU");
		String quasoustr = geo.GetFieldAsString("QUASOU");
		String statusstr = geo.GetFieldAsString("STATUS");

		int leading_digit = 0;

		// only the symbol_prefix depend on below or above safety depth
		leading_digit = (int) depth_value;
		if (depth_value <= S52MarinerParam.getInstance().getS52_MAR_SAFETY_DEPTH()) {
			symbol_prefix = "SOUNDS";
		} else {
			symbol_prefix = "SOUNDG";
		}

		if (null != tecsoustr && !"".equals(tecsoustr))
			if (containsSubString(tecsoustr, "6")) {
				sndfrm02 = sndfrm02 + ";SY(" + symbol_prefix + "B1)";
			}

		// quasoustr and statusstr must not be null here, since containsSubString throws on null.
		if (containsSubString(quasoustr, "3|4|5|10|11")
				|| containsSubString(statusstr, "22")) {
			sndfrm02 = sndfrm02 + ";SY(" + symbol_prefix + "C2)";
		} else {
			String quaposstr = geo.GetFieldAsString("QUAPOS");
			int quapos = geo.GetFieldAsInteger("QUAPOS");
			
			if (null != quaposstr && !"".equals(quaposstr) &&
			    (2 <= quapos && quapos < 10)) {
			    sndfrm02 = sndfrm02 + ";SY(" + symbol_prefix + "C2)";
			}
		}

		// Below 10, the units digit goes at position 1 and the tenth at position 5. For example,
		// 4.5 gives ;SY(SOUNDG14);SY(SOUNDG55). Negative depths use absolute digits and add A1, so
		// -1.5 gives SOUNDG11, SOUNDG55, SOUNDGA1.
		if (depth_value < 10) {
			double fraction;
			fraction = depth_value - leading_digit;
			fraction = 10.0 * fraction;
			// NOTE: fraction is (int)abs() -> (0-9)
			fraction = Math.abs(fraction);
			sndfrm02 = sndfrm02
							+ String.format(";SY(%s1%1d)", symbol_prefix,
									Math.abs(leading_digit));
			sndfrm02 = sndfrm02
							+ String.format(";SY(%s5%1d)", symbol_prefix,
									(int) fraction);

			if (depth_value < 0.0) {
				sndfrm02 = sndfrm02 + ";SY(" + symbol_prefix + "A1)";
			}

		} else {
            // depth range with fraction shown below 31 metres
			if (depth_value < 31) {
				// From 10 to under 31 with a fraction: tens at position 2, units at 1, tenth at 5,
				// so 12.5 gives SOUNDG21, SOUNDG12, SOUNDG55. A whole value in this range, and
				// anything 31 or deeper, falls through with the fraction dropped.
				double fraction;
				fraction = depth_value - leading_digit;
				if (0.0 != fraction) {
					fraction = 10.0 * fraction;

					// depth_value has an integer part of 10 or more
					if (leading_digit >= 10) {
						sndfrm02 = sndfrm02
										+ String.format(";SY(%s2%1d)",
												symbol_prefix, leading_digit / 10);
					}

					sndfrm02 = sndfrm02
									+ String.format(";SY(%s1%1d)",
											symbol_prefix, leading_digit % 10);
					sndfrm02 = sndfrm02
									+ String.format(";SY(%s5%1d)",
											symbol_prefix, (int) fraction);
					return sndfrm02;
				}
			}

			// From here the depth is the truncated integer, e.g. 45.8 is shown as 45.
			depth_value=leading_digit;
			log.debug("depth_value=" + depth_value);
			// assume depth_value is an integer
			if (depth_value < 100) {
				// Two digits: 47 gives SOUNDG14, SOUNDG07.
				double first_digit = (double) (leading_digit / 10);
				double secnd_digit = leading_digit - (first_digit * 10);
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s1%1d)", symbol_prefix,
												(int) first_digit);
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s0%1d)", symbol_prefix,
												(int) secnd_digit);

				log.debug("sndfrm02=" + sndfrm02 + " first_digit=" + first_digit + " secnd_digit="  + secnd_digit);
				return sndfrm02;
			} else if (depth_value < 1000) {
				double first_digit = (double) (leading_digit / 100);
				double secnd_digit = Math.floor((leading_digit - first_digit * 100) / 10);
				double third_digit = leading_digit - first_digit * 100
						- secnd_digit * 10;
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s2%1d)", symbol_prefix,
												(int) first_digit);
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s1%1d)", symbol_prefix,
												(int) secnd_digit);
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s0%1d)", symbol_prefix,
												(int) third_digit);
				return sndfrm02;
			} else if (depth_value < 10000) {
				double first_digit = (double) (leading_digit / 1000);
				double secnd_digit = Math.floor((leading_digit - first_digit * 1000) / 100);
				double third_digit = Math.floor((leading_digit - first_digit * 1000
						- secnd_digit * 100) / 10);
				double last_digit = leading_digit - first_digit * 1000
						- secnd_digit * 100 - third_digit * 10;
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s2%1d)", symbol_prefix,
												(int) first_digit);
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s1%1d)", symbol_prefix,
												(int) secnd_digit);
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s0%1d)", symbol_prefix,
												(int) third_digit);
				sndfrm02 = sndfrm02
								+ String
										.format(";SY(%s4%1d)", symbol_prefix,
												(int) last_digit);
				return sndfrm02;
			}

			// Five digits: 12345 gives SOUNDG31, SOUNDG22, SOUNDG13, SOUNDG04, SOUNDG45.
			double first_digit = (double)(leading_digit / 10000);
			double secnd_digit = Math.floor((leading_digit - first_digit * 10000) / 1000);
			double third_digit = Math.floor((leading_digit - first_digit * 10000
					- secnd_digit * 1000) / 100);
			double fourth_digit = Math.floor((leading_digit - first_digit * 10000
					- secnd_digit * 1000 - third_digit * 100) / 10);
			double last_digit = leading_digit - first_digit * 10000
					- secnd_digit * 1000 - third_digit * 100 - fourth_digit
					* 10;

			sndfrm02 = sndfrm02
							+ String
									.format(";SY(%s3%1d)", symbol_prefix,
											(int) first_digit);
			sndfrm02 = sndfrm02
							+ String
									.format(";SY(%s2%1d)", symbol_prefix,
											(int) secnd_digit);
			sndfrm02 = sndfrm02
							+ String
									.format(";SY(%s1%1d)", symbol_prefix,
											(int) third_digit);
			sndfrm02 = sndfrm02
							+ String
									.format(";SY(%s0%1d)", symbol_prefix,
											(int) fourth_digit);
			sndfrm02 = sndfrm02
							+ String.format(";SY(%s4%1d)", symbol_prefix,
									(int) last_digit);

		}

		return sndfrm02;
	}

	/*
	 * Underwater hazard: a feature no deeper than the safety contour that
	 * touches a line or area deeper than the safety contour is marked as an
	 * isolated danger.
	 */
	static String UDWHAZ03(Feature geo, double depth_value) {
		// Returns null when there is no danger. Only depths at or above the safety contour are
		// tested, so UNKNOWN never is. A touching line counts when its DRVAL2 lies beyond the
		// contour; any other touching feature counts when its DRVAL1 is at or beyond it. For
		// example, with safety 10, a 3 m obstruction touching an area with DRVAL1 20 is a danger.
		String udwhaz03str = null;
		boolean danger = false;
		double safety_contour = S52MarinerParam.getInstance().getS52_MAR_SAFETY_CONTOUR();

		// NOTE: the safety contour is taken from the mariner parameters
		if (depth_value <= safety_contour) {
			// Touches check
			List<Feature> geoTmpList = OGRLayer.ogrTouche(geo, S52PresentationLibrary.S52_Obj_t.N_OBJ_T);
			for (Feature geoTmp : geoTmpList) {
				if (OGRUtils.isLine(geoTmp)) {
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
				// WATLEV 1 or 2 get only an OP command. Others get ISODGR01, and SCAMIN is written
				// into the feature itself.
				String watlevstr = geo.GetFieldAsString("WATLEV");
				if (!"".equals(watlevstr)
						&& ('1' == watlevstr.charAt(0) || '2' == watlevstr
								.charAt(0))) {
					udwhaz03str = ";OP(--D14050)";
				} else {
					udwhaz03str = ";OP(8OD14010);SY(ISODGR01)";
					geo.SetField("SCAMIN", "INFINITE");
				}
			}
		}
		return udwhaz03str;
	}

	// depth from DRVAL1 of the touching group 1 features, UNKNOWN if none
	// NOTE: geo is area objec (e.g. DEPARE)
	static double DEPVAL01(Feature geo, double least_depth) {

		// The incoming value is ignored. The result is the largest DRVAL1 among touching group-1
		// features, e.g. 5 and 10 give 10. Features with an empty DRVAL1 are skipped, and when
		// none remain the result is UNKNOWN.
		least_depth = UNKNOWN;

		List<Feature> geoTmpList = OGRLayer.ogrTouche(geo, S52PresentationLibrary.S52_Obj_t.GRP_1_T);
		for (Feature geoTmp : geoTmpList) {
			String drval1str = geoTmp.GetFieldAsString("DRVAL1");
			double drval1 = ("".equals(drval1str)) ? UNKNOWN
					: Double.parseDouble(drval1str);

			if (!"".equals(drval1str)) {
				if ((UNKNOWN == least_depth) || (least_depth < drval1))
					least_depth = drval1;
			}
		}

		return least_depth;
	}

	// ".. refer to the chapter 'Quality of data indication'"
	// In tables, CATZOC value 6 (data not assessed)
	// is mentioned.
	// looking on quality of position (tag QUAPOS)

	static String QUAPNT01(Feature geo) {
		String quapnt01 = null;
		boolean accurate = true;
		int quapos = geo.GetFieldAsInteger("QUAPOS");

		if (2 <= quapos && quapos < 10) {
			log.error("Hacked true instead of false");
			accurate = true;
		}

		if (!accurate)
			quapnt01 = ";SY(LOWACC01)";
		return quapnt01;
	}

	static String SOUNDG02(Feature geo, float depth) {
		// NOTE: the sounding value is given by the vector
		// coordinate depth
		if (!OGRUtils.isPoint(geo))
			log.error("invalid object type (not M_PNT_T)\n");

		// The float depth is widened to double. Non-point features are logged but still formatted.
		return SNDFRM02(geo, depth);
	}

	static String WRECKS02(Feature geo) {
		String wrecks02str = "";
		String sndfrm02str = "";
		String udwhaz03str = "";
		String quapnt01str = "";

		double least_depth = UNKNOWN;
		double depth_value = UNKNOWN;

		// Depth is chosen as in OBSTRN04 but with other WATLEV defaults. A WATLEV outside 1 to 6
		// falls back to CATWRK, and when CATWRK gives nothing the depth stays UNKNOWN, so UDWHAZ03
		// skips the danger test.
		String valsoustr = geo.GetFieldAsString("VALSOU");
		double valsou = UNKNOWN;
		geo.GetFieldAsInteger("RCID");

		if (null != valsoustr && !"".equals(valsoustr)) {
			valsou = Double.parseDouble(valsoustr);
			depth_value = valsou;
			sndfrm02str = SNDFRM02(geo, depth_value);
		} else {
			if (OGRUtils.isPolygon(geo)) {
				// chart 1 - wreck area symbol
				least_depth = DEPVAL01(geo, least_depth);
			}

			if (UNKNOWN == least_depth) {

				String watlevstr = geo.GetFieldAsString("WATLEV");
				String catwrkstr = geo.GetFieldAsString("CATWRK");

				if (null != watlevstr && !"".equals(watlevstr))
					switch (watlevstr.charAt(0)) {
					case '1':
					case '2':
						depth_value = -15;
						break;
					case '3':
						depth_value = 0.01;
						break;
					case '4':
						depth_value = -15;
						break;
					case '5':
						depth_value = 0.0;
						break;
					case '6':
						depth_value = -15;
						break;
					default:
						if (null != catwrkstr && !"".equals(catwrkstr))
							switch (catwrkstr.charAt(0)) {
							case '1':
								depth_value = 20.0;
								break;
							case '2':
								depth_value = 0.0;
								break;
							case '4':
							case '5':
								depth_value = -15;
								break;
							default:
								break;
							}
						break;
					}
				else {
					// WATLEV not set
					depth_value = -15;
				}
			} else {
				depth_value = least_depth;
			}
		}
		udwhaz03str = UDWHAZ03(geo, depth_value);
		quapnt01str = QUAPNT01(geo);

		log.debug("udwhaz03str=" + udwhaz03str + " quapnt01str="
				+ quapnt01str);
		if (OGRUtils.isPoint(geo)) {
			// An isolated danger takes precedence over the VALSOU-based symbols.
			if (null != udwhaz03str && !"".equals(udwhaz03str)) {
				wrecks02str = udwhaz03str;
				if (null != quapnt01str && !"".equals(quapnt01str))
					wrecks02str = wrecks02str + quapnt01str;
			} else if (UNKNOWN != valsou) {
				// valsou == known
				if (valsou <= 20) {
					wrecks02str = ";SY(DANGER01)";
					if (null != sndfrm02str)
						wrecks02str = wrecks02str + sndfrm02str;
				} else {
					// valsou > 20.0m
					wrecks02str = ";SY(DANGER02)";
					if (null != sndfrm02str)
						wrecks02str = wrecks02str + sndfrm02str;
				}

				if (null != udwhaz03str)
					wrecks02str = wrecks02str + udwhaz03str;

				if (null != quapnt01str)
					wrecks02str = wrecks02str + quapnt01str;
				log.debug("valsou=" + valsou + " wrecks02str=" + wrecks02str);
			} else {
				// valsou == UNKNOWN
				String sym = ";SY(WRECKS05)";
				String catwrkstr = geo.GetFieldAsString("CATWRK");
				String watlevstr = geo.GetFieldAsString("WATLEV");

				if (null == catwrkstr || null == watlevstr)
					sym = ";SY(WRECKS05)";
				else if (catwrkstr.startsWith("1")
						&& watlevstr.startsWith("3")) {
					sym = ";SY(WRECKS04)";
				} else if (catwrkstr.startsWith("2")
						&& watlevstr.startsWith("3")) {
					sym = ";SY(WRECKS05)";
				} else if (null != catwrkstr && !"".equals(catwrkstr)
						&& ('4' == catwrkstr.charAt(0) || '5' == catwrkstr.charAt(0))) {
					sym = ";SY(WRECKS01)";
				} else {
					if (null != watlevstr && !"".equals(watlevstr)) {
						if ('1' == watlevstr.charAt(0)
							|| '2' == watlevstr.charAt(0)
							|| '5' == watlevstr.charAt(0)
							|| '4' == watlevstr.charAt(0)) {
							sym = ";SY(WRECKS01)";
						}
					} else {
						sym = ";SY(WRECKS05)";
					}
				}

				wrecks02str = sym;

				if (null != quapnt01str)
					wrecks02str = wrecks02str + quapnt01str;
			}
		} else {
			// line or area geometry
			// S52: table A-1

			String quaposstr = geo.GetFieldAsString("QUAPOS");
			// QUAPOS must be absent, empty or numeric.
			int quapos = (null == quaposstr || "".equals(quaposstr)) ? 0 : Integer
					.parseInt(quaposstr);

			String line = null;
			// Line style precedence: QUAPOS 2 to 9, then isolated danger, then the 20 m VALSOU
			// split, then WATLEV.
			if (2 <= quapos && quapos < 10) {
				// low accuracy
				line = ";LC(LOWACC41)";
			} else if (null != udwhaz03str && !"".equals(udwhaz03str)) {
				// isolated danger
				line = ";LS(DOTT,2,CHBLK)";
			} else if (UNKNOWN != valsou) {
				// depth is known
				if (valsou <= 20) {
					line = ";LS(DOTT,2,CHBLK)";
				} else {
					// valsou > 20m
					line = ";LS(DASH,2,CHBLK)";
				}
			} else {
				// depth & danger unknown
				String watlevstr = geo
						.GetFieldAsString("WATLEV");

				if (null == watlevstr || "".equals(watlevstr)) {
					line = ";LS(DOTT,2,CSTLN)";
				} else
					switch (watlevstr.charAt(0)) {
					case '2':
					case '1':
						line = ";LS(SOLD,2,CSTLN)";
						break;
					case '4':
						line = ";LS(DASH,2,CSTLN)";
						break;
					default:
						line = ";LS(DOTT,2,CSTLN)";
					}
			}

			// With VALSOU deeper than 20 the sounding is left out.
			wrecks02str = line;

			// add depth & danger
			if (UNKNOWN != valsou)
				if (valsou <= 20.0) {
					// depth <= that 20m
					if (null != udwhaz03str)
						wrecks02str = wrecks02str + udwhaz03str;

					if (null != quapnt01str)
						wrecks02str = wrecks02str + quapnt01str;

					if (null != sndfrm02str)
						wrecks02str = wrecks02str + sndfrm02str;
				} else {
					// depth deeper than 20m
					if (null != udwhaz03str)
						wrecks02str = wrecks02str + udwhaz03str;

					if (null != quapnt01str)
						wrecks02str = wrecks02str + quapnt01str;

				}
			else {
				// valsou == UNKNOWN

				String ac = null;
				String watlevstr = geo.GetFieldAsString("WATLEV");

				if (null != watlevstr && !"".equals(watlevstr)) {
					switch (watlevstr.charAt(0)) {
					case '2':
					case '1':
						ac = ";AC(CHBRN)";
						break;
					case '4':
						ac = ";AC(DEPIT)";
						break;
					default:
						ac = ";AC(DEPVS)";
					}
				} else {
					// WATLEV not set
					ac = ";AC(DEPVS)";
				}

				wrecks02str = wrecks02str + ac;

				if (null != udwhaz03str)
					wrecks02str = wrecks02str + udwhaz03str;

				if (null != quapnt01str)
					wrecks02str = wrecks02str + quapnt01str;
			}
		}

		log.debug("Final wrecks02str=" + wrecks02str);

		return wrecks02str;
	}
}

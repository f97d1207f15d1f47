package dk.sybemex.s52.presentation;

import dk.sybemex.s57.OGRFeature;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.gdal.ogr.Feature;

/**
 * The S-52 Presentation Library read from its DAI exchange file: colour tables, lookup tables,
 * symbols, line styles and patterns.
 * <p>
 * Each line of the file is a field: a 4-character tag, a 5-character length, then the data, whose
 * variable-length units end with 0x1f. A record ends with a "****" line. The records read are
 * COLS (CCIE), LUPT (ATTC, INST, LUCM), SYMB (SYMD, SCRF, SVCT), LNST (LIND, LCRF, LVCT) and
 * PATT (PATD, PCRF, PVCT); other fields (0001, LBID, DISC, the expositions) are skipped.
 */
public class S52PresentationLibrary {
	private static final Logger log = Logger.getLogger(S52PresentationLibrary.class.getName());

	/** The lookup tables, named by the TNAM of LUPT. */
	public enum _table_t {
		LUP_LINE("LINES"), LUP_AREA_PLN("PLAIN_BOUNDARIES"), LUP_AREA_SYM("SYMBOLIZED_BOUNDARIES"),
		LUP_PT_SIMPL("SIMPLIFIED"), LUP_PT_PAPER("PAPER_CHART");

		final String TNAM;

		_table_t(String tnam) {
			TNAM = tnam;
		}
	}

	public enum S52_SMBtblName {
		S52_SMB_LINE, S52_SMB_PATT, S52_SMB_SYMB
	}

	/**
	 * Object types. FTYP of a lookup is AREAS_T, LINES_T or POINT_T; N_OBJ_T (any type) and GRP_1_T
	 * (S-57 group 1 areas) select features for the conditional symbology. v orders the drawing
	 * within a display priority.
	 */
	public enum S52_Obj_t {
		N_OBJ_T, AREAS_T, LINES_T, POINT_T, GRP_1_T;

		public final int v = ordinal();
	}

	/** The ten S-52 display priorities; v is the DPRI value 0..9. */
	public enum S52_DisPrio {
		PRIO_NODATA, PRIO_GROUP1, PRIO_AREA_1, PRIO_AREA_2, PRIO_SYMB_POINT, PRIO_SYMB_LINE,
		PRIO_SYMB_AREA, PRIO_ROUTEING, PRIO_HAZARDS, PRIO_MARINERS;

		public final int v = ordinal();
	}

	/** One lookup table entry. next is the following entry of the same class and table. */
	public static class S52_LUP {
		public String OBCL;
		public S52_Obj_t FTYP;
		public S52_DisPrio DPRI;
		/** Attribute combination: acronym to value, in file order. Empty for the default entry. */
		public final Map<String, String> ATTC = new LinkedHashMap<String, String>();
		public String INST = "";
		public int LUCM;
		public S52_LUP next;

		public String toString() {
			return OBCL + ATTC + " " + INST;
		}
	}

	/** A colour of a colour table, given as CIE x, y and luminance L (cd/m2). */
	public static class S52_Color {
		/** Luminance that is shown as full white. */
		static final double WHITE_L = 80.0;
		public final String colName;
		public final double x, y, L;
		private final Color rgb;

		public S52_Color(String colName, double x, double y, double L) {
			this.colName = colName;
			this.x = x;
			this.y = y;
			this.L = L;
			// CIE xyY to XYZ, then to linear sRGB (D65) and sRGB gamma.
			double Y = L / WHITE_L;
			double X = x * Y / y;
			double Z = (1 - x - y) * Y / y;
			rgb = new Color(gamma(3.2406 * X - 1.5372 * Y - 0.4986 * Z),
					gamma(-0.9689 * X + 1.8758 * Y + 0.0415 * Z),
					gamma(0.0557 * X - 0.2040 * Y + 1.0570 * Z));
		}

		private static float gamma(double c) {
			c = Math.max(0, Math.min(1, c));
			return (float) (c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055);
		}

		public Color getRGBColor() {
			return rgb;
		}

		public String toString() {
			return colName + " " + rgb;
		}
	}

	// The fields of SYMD, LIND and PATD, named as in PATD.
	public static class _PivotX { public int PACL; }
	public static class _PivotY { public int PARW; }
	public static class _BnboxW { public int PAHL; }
	public static class _BnboxH { public int PAVL; }
	public static class _BnboxX { public int PBXC; }
	public static class _BnboxY { public int PBXR; }

	/** Pivot point and bounding box, in 0.01 mm with rows counted downwards. */
	public static class _Position {
		public final _PivotX pivot_x = new _PivotX();
		public final _PivotY pivot_y = new _PivotY();
		public final _BnboxW bnbox_w = new _BnboxW();
		public final _BnboxH bnbox_h = new _BnboxH();
		public final _BnboxX bnbox_x = new _BnboxX();
		public final _BnboxY bnbox_y = new _BnboxY();
	}

	public static class _Vector { public String LVCT = "", PVCT = "", SVCT = ""; }
	public static class _Shape { public final _Vector vector = new _Vector(); }
	public static class _ColRef { public String LCRF = "", PCRF = "", SCRF = ""; }
	public static class _FillType { public char PATP; }

	/** Holds the one definition of a symbol, line style or pattern under the name of each kind. */
	public static class _Kind<T> {
		public final T line, patt, symb;

		_Kind(T t) {
			line = patt = symb = t;
		}
	}

	/** A symbol, line style or pattern: its HPGL vector, colour reference and position. */
	public static class S52_cmdDef {
		public final S52_SMBtblName symType;
		public String name;
		public final _Kind<_Shape> shape = new _Kind<_Shape>(new _Shape());
		public final _ColRef colRef = new _ColRef();
		public final _Kind<_Position> pos = new _Kind<_Position>(new _Position());
		/** PATP of a pattern: 'S' staggered or 'L' linear. */
		public final _FillType fillType = new _FillType();

		S52_cmdDef(S52_SMBtblName symType) {
			this.symType = symType;
		}

		public String toString() {
			return symType + " " + name;
		}
	}

	public final Map<_table_t, Map<String, S52_LUP>> _table = new EnumMap<_table_t, Map<String, S52_LUP>>(_table_t.class);
	private final Map<S52_SMBtblName, Map<String, S52_cmdDef>> smb = new EnumMap<S52_SMBtblName, Map<String, S52_cmdDef>>(S52_SMBtblName.class);
	private final List<ColorTable> colorTables = new ArrayList<ColorTable>();
	private ColorTable colorTable;
	private boolean useSimplePointSymbols = false;
	private boolean usePlainAreas = true;

	/**
	 * Reads the file at path when it exists, else the classpath resource of that name (a leading
	 * '/' is dropped), so "data/Pslb03_3.dai" and "/data/Pslb03_3.dai" both reach the bundled
	 * library.
	 */
	public S52PresentationLibrary(String path) {
		for (_table_t t : _table_t.values()) {
			_table.put(t, new HashMap<String, S52_LUP>());
		}
		for (S52_SMBtblName t : S52_SMBtblName.values()) {
			smb.put(t, new HashMap<String, S52_cmdDef>());
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(open(path), StandardCharsets.ISO_8859_1))) {
			read(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read presentation library " + path, e);
		}
		if (colorTables.isEmpty()) {
			throw new IllegalArgumentException("No colour table in presentation library " + path);
		}
		colorTable = colorTables.get(0);
		log.debug("read " + path + ": " + colorTables.size() + " colour tables, " + smb.get(S52_SMBtblName.S52_SMB_SYMB).size() + " symbols");
	}

	private static InputStream open(String path) throws IOException {
		if (new File(path).exists()) {
			return new FileInputStream(path);
		}
		InputStream in = S52PresentationLibrary.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		return in;
	}

	private void read(BufferedReader in) throws IOException {
		ColorTable ct = null;
		S52_LUP lup = null;
		S52_cmdDef cmd = null;
		String line;
		while ((line = in.readLine()) != null) {
			if (line.length() < 4) {
				continue;
			}
			String tag = line.substring(0, 4);
			String data = line.length() > 9 ? line.substring(9) : "";
			switch (tag) {
			case "COLS":
				ct = new ColorTable();
				ct.name = unit(data.substring(10));
				colorTables.add(ct);
				break;
			case "CCIE":
				String[] u = data.substring(5).split("\u001f");
				ct.colors.put(data.substring(0, 5), new S52_Color(data.substring(0, 5),
						Double.parseDouble(u[0]), Double.parseDouble(u[1]), Double.parseDouble(u[2])));
				break;
			case "LUPT":
				lup = new S52_LUP();
				lup.OBCL = data.substring(10, 16);
				char ftyp = data.charAt(16);
				lup.FTYP = ftyp == 'A' ? S52_Obj_t.AREAS_T : ftyp == 'L' ? S52_Obj_t.LINES_T : S52_Obj_t.POINT_T;
				lup.DPRI = S52_DisPrio.values()[Integer.parseInt(data.substring(17, 22).trim())];
				addLup(unit(data.substring(23)), lup);
				break;
			case "ATTC":
				for (String a : data.split("\u001f")) {
					if (a.length() >= 6) {
						lup.ATTC.put(a.substring(0, 6), a.substring(6));
					}
				}
				break;
			case "INST":
				lup.INST = unit(data);
				break;
			case "LUCM":
				lup.LUCM = Integer.parseInt(unit(data).trim());
				break;
			case "SYMB":
				cmd = new S52_cmdDef(S52_SMBtblName.S52_SMB_SYMB);
				break;
			case "LNST":
				cmd = new S52_cmdDef(S52_SMBtblName.S52_SMB_LINE);
				break;
			case "PATT":
				cmd = new S52_cmdDef(S52_SMBtblName.S52_SMB_PATT);
				break;
			case "SYMD":
			case "LIND":
			case "PATD":
				// name, definition type, for patterns PATP, PASP, PAMI and PAMA, then pivot and box
				cmd.name = data.substring(0, 8);
				int i = 9;
				if (tag.equals("PATD")) {
					cmd.fillType.PATP = data.charAt(9);
					i = 25;
				}
				_Position p = cmd.pos.symb;
				p.pivot_x.PACL = num(data, i);
				p.pivot_y.PARW = num(data, i + 5);
				p.bnbox_w.PAHL = num(data, i + 10);
				p.bnbox_h.PAVL = num(data, i + 15);
				p.bnbox_x.PBXC = num(data, i + 20);
				p.bnbox_y.PBXR = num(data, i + 25);
				smb.get(cmd.symType).put(cmd.name, cmd);
				break;
			case "SCRF":
				cmd.colRef.SCRF = unit(data);
				break;
			case "LCRF":
				cmd.colRef.LCRF = unit(data);
				break;
			case "PCRF":
				cmd.colRef.PCRF = unit(data);
				break;
			case "SVCT":
				cmd.shape.symb.vector.SVCT += unit(data);
				break;
			case "LVCT":
				cmd.shape.line.vector.LVCT += unit(data);
				break;
			case "PVCT":
				cmd.shape.patt.vector.PVCT += unit(data);
				break;
			case "****":
				lup = null;
				cmd = null;
				break;
			default:
			}
		}
	}

	/** Text up to the unit terminator 0x1f. */
	private static String unit(String s) {
		int i = s.indexOf('\u001f');
		return i < 0 ? s : s.substring(0, i);
	}

	private static int num(String s, int i) {
		return Integer.parseInt(s.substring(i, i + 5).trim());
	}

	/** Appends the entry to its class in the named table, keeping the file order. */
	private void addLup(String tnam, S52_LUP lup) {
		for (_table_t t : _table_t.values()) {
			if (t.TNAM.equals(tnam)) {
				Map<String, S52_LUP> m = _table.get(t);
				S52_LUP l = m.get(lup.OBCL);
				if (l == null) {
					m.put(lup.OBCL, lup);
				} else {
					while (l.next != null) {
						l = l.next;
					}
					l.next = lup;
				}
				return;
			}
		}
		log.warn("unknown lookup table " + tnam + " for " + lup.OBCL);
	}

	public S52_LUP _lookUpLUP(S52_LUP lup, Feature feature) {
		return lookUp(lup, feature::GetFieldAsString);
	}

	public S52_LUP _lookUpLUP(S52_LUP lup, OGRFeature feature) {
		return lookUp(lup, feature::GetFieldAsString);
	}

	/**
	 * The S-52 lookup: the entries of the class are tried in order and the first whose every
	 * attribute the feature matches is chosen; without a match, the class's default entry (no
	 * ATTC), else its first entry. An ATTC value of "?" matches an absent or empty attribute, an
	 * empty value matches any value that is present, and other values match when they hold the
	 * same list of values in the same order (numbers compared as numbers).
	 */
	private static S52_LUP lookUp(S52_LUP lup, Function<String, String> attribute) {
		S52_LUP dflt = null;
		for (S52_LUP l = lup; l != null; l = l.next) {
			if (l.ATTC.isEmpty()) {
				if (dflt == null) {
					dflt = l;
				}
			} else if (matches(l, attribute)) {
				return l;
			}
		}
		return dflt != null ? dflt : lup;
	}

	private static boolean matches(S52_LUP l, Function<String, String> attribute) {
		for (Map.Entry<String, String> a : l.ATTC.entrySet()) {
			String value = attribute.apply(a.getKey());
			boolean absent = value == null || value.trim().isEmpty();
			String want = a.getValue().trim();
			if (want.equals("?") ? !absent : absent || !(want.isEmpty() || sameValues(want, value))) {
				return false;
			}
		}
		return true;
	}

	private static boolean sameValues(String a, String b) {
		String[] x = a.split(","), y = b.split(",");
		if (x.length != y.length) {
			return false;
		}
		for (int i = 0; i < x.length; i++) {
			String p = x[i].trim(), q = y[i].trim();
			if (!p.equals(q) && toDouble(p) != toDouble(q)) {
				return false;
			}
		}
		return true;
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** The first entry of the class in the simplified or the paper-chart point table. */
	public S52_LUP getLupForPoint(String objectClass) {
		return _table.get(useSimplePointSymbols ? _table_t.LUP_PT_SIMPL : _table_t.LUP_PT_PAPER).get(objectClass);
	}

	/** The first entry of the class in the plain or the symbolized boundaries table. */
	public S52_LUP getLupForPolygon(String objectClass) {
		return _table.get(usePlainAreas ? _table_t.LUP_AREA_PLN : _table_t.LUP_AREA_SYM).get(objectClass);
	}

	/** Symbols, line styles or patterns by name. */
	public Map<String, S52_cmdDef> _selSMB(S52_SMBtblName table) {
		return smb.get(table);
	}

	/** The colour of the token in the current colour table, null if the table lacks it. */
	public S52_Color getColor(String token) {
		S52_Color c = colorTable.colors.get(token);
		if (c == null) {
			log.error("no colour " + token + " in colour table " + colorTable.name);
		}
		return c;
	}

	public List<ColorTable> getColorTables() {
		return colorTables;
	}

	public ColorTable getColorTable() {
		return colorTable;
	}

	public void setColorTable(ColorTable colorTable) {
		this.colorTable = colorTable;
	}

	public boolean isUseSimplePointSymbols() {
		return useSimplePointSymbols;
	}

	public void setUseSimplePointSymbols(boolean useSimplePointSymbols) {
		this.useSimplePointSymbols = useSimplePointSymbols;
	}

	public boolean isUsePlainAreas() {
		return usePlainAreas;
	}

	public void setUsePlainAreas(boolean usePlainAreas) {
		this.usePlainAreas = usePlainAreas;
	}
}

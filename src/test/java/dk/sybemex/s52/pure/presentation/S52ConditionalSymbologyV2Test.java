/*
 * Drives the conditional symbology procedures of S52ConditionalSymbologyV2 on OGRFeatures and
 * checks the instruction strings they return, or the colours and commands of an S52Poly built from
 * a library lookup. Features are either read from the test cell TS000001.000 or built by feature()
 * with the reader's field types. The library and cell are loaded once for the class. Mariner
 * parameters live in a shared singleton that tests change and the @After hook resets. The static
 * _ptList lists carry features from one light to the next, so they are emptied before each test.
 */
package dk.sybemex.s52.pure.presentation;

import static dk.sybemex.s52.pure.presentation.S52ConditionalSymbologyV2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.sybemex.s52.presentation.ACLightCommand;
import dk.sybemex.s52.presentation.HPGLCommand;
import dk.sybemex.s52.presentation.LSLightCommand;
import dk.sybemex.s52.presentation.S52MarinerParam;
import dk.sybemex.s52.presentation.S52PresentationLibrary;
import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRFeatureDefn;
import dk.sybemex.s57.OGRFieldDefn;
import dk.sybemex.s57.OGRFieldType;
import dk.sybemex.s57.OGRGeometry;
import dk.sybemex.s57.OGRLineString;
import dk.sybemex.s57.OGRPoint;
import dk.sybemex.s57.OGRPolygon;
import dk.sybemex.s57.S57DataSource;
import dk.sybemex.s57.S57Layer;

import java.awt.Paint;
import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J9 on the pure path: S52Poly built from OGRFeatures expands its CS() lookups. */
public class S52ConditionalSymbologyV2Test {
	private static S52PresentationLibrary pLib;
	private static final S52MarinerParam mp = S52MarinerParam.getInstance();

	private static S57DataSource cell;

	@BeforeClass
	public static void load() throws Exception {
		pLib = new S52PresentationLibrary("data/Pslb03_3.dai");
		cell = new S57DataSource();
		cell.Open(new File(S52ConditionalSymbologyV2Test.class
				.getResource("/cells/ENC_ROOT/TS/TS000001.000").toURI()).getPath(), 0);
	}

	@Before
	public void clearPositionLists() {
		for (List<OGRFeature> l : S52ConditionalSymbologyV2._ptList)
			l.clear();
	}

	@After
	public void factorySettings() {
		mp.restoreFactorySettings();
	}

	/** Typed as the S-57 reader types them: OBJL, then attributes ("+" = Real, else String). */
	static OGRFeature feature(String acronym, int objl, OGRGeometry g, String... kv) {
		// OBJL comes first as an Integer field, and a "+" suffix is stripped and makes the field
		// Real. A null value leaves the field defined but unset, as with VALSOU+ null.
		OGRFeatureDefn d = new OGRFeatureDefn(acronym);
		d.AddFieldDefn(new OGRFieldDefn("OBJL", OGRFieldType.OFTInteger));
		for (int i = 0; i < kv.length; i += 2)
			d.AddFieldDefn(new OGRFieldDefn(kv[i].replace("+", ""),
					kv[i].endsWith("+") ? OGRFieldType.OFTReal : OGRFieldType.OFTString));
		OGRFeature f = new OGRFeature(d);
		f.SetField("OBJL", objl);
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				f.SetField(kv[i].replace("+", ""), kv[i + 1]);
		f.SetGeometry(g);
		return f;
	}

	/** The cell's depth area, 5 to 20 m, as the layer draws it. */
	static Paint depthAreaFill() {
		// ResetReading makes every call return the cell's first DEPARE feature, since
		// depthAreaFill runs once per setting.
		S57Layer l = cell.GetLayerByName("DEPARE");
		l.ResetReading();
		OGRFeature f = l.GetNextFeature();
		// The coordinates are latitude/longitude pairs of a small ring, closed by repeating the
		// first point at the end.
		return new S52Poly(new double[] { 55, 10, 55, 10.1, 55.1, 10.1, 55, 10 },
				pLib._lookUpLUP(pLib.getLupForPolygon("DEPARE"), f), true, f, pLib).getFillPaint();
	}

	static OGRFeature lightAt(double x, String sectr1, String sectr2, String colour) {
		// The point takes longitude x and latitude 53.05; sector limits are Real fields, and
		// ORIENT and VALNMR are defined but left unset.
		return feature("LIGHTS", 75, new OGRPoint(x, 53.05), "SECTR1+", sectr1, "SECTR2+", sectr2,
				"COLOUR", colour, "CATLIT", "", "LITVIS", "", "ORIENT+", null, "VALNMR+", null);
	}

	static S52Poly light(String sectr1, String sectr2, String colour) {
		OGRFeature f = lightAt(8.05, sectr1, sectr2, colour);
		return new S52Poly(new double[] { 53.05, 8.05 },
				pLib._lookUpLUP(pLib.getLupForPoint("LIGHTS"), f), false, f, pLib);
	}

	static boolean has(S52Poly poly, Class<? extends HPGLCommand> c) {
		for (List<HPGLCommand> l : poly.hpglCommands)
			for (HPGLCommand cmd : l)
				if (c.isInstance(cmd))
					return true;
		return false;
	}

	@Test
	public void depthAreaTakesTheColourOfTheContourSettings() {
		// factory settings: shallow contour 5, safety 10, deep 30
		assertEquals(pLib.getColor("DEPMS").getRGBColor(), depthAreaFill());
		// Each step changes one setting on the same 5 to 20 m area. Safety 5 gives DEPMD, deep 5
		// as well gives DEPDW, and two shades with safety back at 10 gives DEPVS.
		mp.setS52_MAR_SAFETY_CONTOUR(5);
		assertEquals(pLib.getColor("DEPMD").getRGBColor(), depthAreaFill());
		mp.setS52_MAR_DEEP_CONTOUR(5);
		assertEquals(pLib.getColor("DEPDW").getRGBColor(), depthAreaFill());
		mp.setS52_MAR_TWO_SHADES(true);
		mp.setS52_MAR_SAFETY_CONTOUR(10);
		assertEquals(pLib.getColor("DEPVS").getRGBColor(), depthAreaFill());
		// no DRVAL1 counts as intertidal, shallow water gets the pattern on top
		mp.setS52_MAR_SHALLOW_PATTERN(true);
		// Called directly, the procedure returns its instructions, each prefixed by ';', here for
		// a polygon with neither DRVAL1 nor DRVAL2 set.
		assertEquals(";AC(DEPIT);AP(DIAMOND1)", S52ConditionalSymbologyV2
				.DEPARE02(feature("DEPARE", 42, new OGRPolygon(), "DRVAL1+", null, "DRVAL2+", null)));
	}

	@Test
	public void soundingGetsItsDigits() {
		// the cell's first sounding, 12.3 m, drawn as the layer draws each multipoint part
		OGRFeature f = cell.GetLayerByName("SOUNDG").GetNextFeature();
		// The sounding is part 0 of the multipoint, and its Z value, 12.3, is passed as the depth.
		OGRGeometry p = f.GetGeometryRef().GetGeometryRef(0);
		S52Poly poly = new S52Poly(new double[] { p.GetY(0), p.GetX(0) },
				pLib._lookUpLUP(pLib.getLupForPoint("SOUNDG"), f), true, f, (float) p.GetZ(0), pLib);
		assertEquals(3, poly.hpglCommands.size());
		assertEquals(";SY(SOUNDG21);SY(SOUNDG12);SY(SOUNDG53)",
				S52ConditionalSymbologyV2.CSCommandToHpgl("SOUNDG02", poly));
		// not deeper than the safety depth: the SOUNDS digits
		mp.setS52_MAR_SAFETY_DEPTH(15);
		assertEquals(";SY(SOUNDS21);SY(SOUNDS12);SY(SOUNDS53)",
				S52ConditionalSymbologyV2.CSCommandToHpgl("SOUNDG02", poly));
	}

	@Test
	public void sectorLightGetsItsArcs() {
		// Sector 90 to 180 in colour 3 fills with LITRD and carries both arc and leg commands; the
		// procedure also writes an extend_arc_radius field of N onto the feature.
		S52Poly red = light("90", "180", "3");
		assertEquals(pLib.getColor("LITRD").getRGBColor(), red.getFillPaint());
		assertTrue(has(red, ACLightCommand.class));
		assertTrue(has(red, LSLightCommand.class));
		assertEquals("N", red.getFeature().GetFieldAsString("extend_arc_radius"));
		// a second sector of the same sweep at the same spot loses a degree at its end
		S52Poly green = light("180", "270", "4");
		assertEquals(pLib.getColor("LITGN").getRGBColor(), green.getFillPaint());
		// The shortened end is written back into the feature's SECTR2, read here as the string
		// 269.0.
		assertEquals("269.0", green.getFeature().GetFieldAsString("SECTR2"));
	}

	@Test
	public void allRoundLightsGetFlaresThatDoNotOverlap() {
		// Without sectors the procedure returns a flare symbol with a rotation and a text label.
		// White gets LIGHTS13 at 135 and red LIGHTS11 at 45, with the label's offsets changed to
		// match.
		assertEquals(";SY(LIGHTS13,135);TX('W ',3,2,3,'15110',2,0,CHBLK,23)",
				S52ConditionalSymbologyV2.LIGHTS05(lightAt(9, null, null, "1")));
		assertEquals(";SY(LIGHTS11,45);TX('R ',3,3,3,'15110',2,-1,CHBLK,23)",
				S52ConditionalSymbologyV2.LIGHTS05(lightAt(9, null, null, "3")));
		assertFalse(has(light(null, null, "1"), ACLightCommand.class));
	}

	@Test
	public void contourWithoutQuaposIsSolidAndLabelled() {
		// QUAPOS is a spatial attribute, so the feature has no such field
		OGRFeature f = feature("DEPCNT", 43, new OGRLineString(), "VALDCO+", "20");
		// VALDCO 20 gives two SAFCON digit symbols after the solid line.
		assertEquals(";LS(SOLD,1,DEPCN);SY(SAFCON22);SY(SAFCON10)",
				S52ConditionalSymbologyV2.DEPCNT03(f));
	}

	@Test
	public void dangersAndRestrictionsFollowTheirAttributes() {
		OGRFeature wreck = feature("WRECKS", 159, new OGRPoint(8, 53), "VALSOU+", "5", "WATLEV", "",
				"CATWRK", "", "QUASOU", "", "TECSOU", "", "STATUS", "");
		// The 5 m wreck is drawn as DANGER01 with two SOUNDS symbols, and the CATOBS 6 area gets
		// the FOULAR01 pattern over DEPVS.
		assertEquals(";SY(DANGER01);SY(SOUNDS15);SY(SOUNDS50)", S52ConditionalSymbologyV2.WRECKS02(wreck));
		OGRFeature foul = feature("OBSTRN", 86, new OGRPolygon(), "VALSOU+", null, "WATLEV", "3",
				"CATOBS", "6");
		assertEquals(";AC(DEPVS);AP(FOULAR01);LS(DOTT,2,CHBLK)", S52ConditionalSymbologyV2.OBSTRN04(foul));
		OGRFeature noEntry = feature("RESARE", 112, new OGRPolygon(), "RESTRN", "7");
		assertEquals(";OP(6---);LC(CTYARE51);SY(ENTRES51)", S52ConditionalSymbologyV2.RESARE02(noEntry));
	}

	@Test
	public void linesWithAnAccurateOrEmptyQuaposAreDrawn() {
		assertEquals(";LS(SOLD,1,CSTLN)",
				QUAPOS01(feature("COALNE", 30, new OGRLineString(), "QUAPOS", "1", "CONRAD", "")));
		assertEquals(";LS(SOLD,2,CSTLN)", SLCONS03(feature("SLCONS", 122, new OGRLineString(), "QUAPOS", "1")));
		assertEquals(";LS(SOLD,2,CSTLN)", SLCONS03(feature("SLCONS", 122, new OGRLineString(), "QUAPOS", "")));
		// With QUAPOS empty and VALDCO unset, only SAFCON00 is added to the line.
		assertEquals(";LS(SOLD,1,DEPCN);SY(SAFCON00)",
				DEPCNT03(feature("DEPCNT", 43, new OGRLineString(), "QUAPOS", "", "VALDCO+", null)));
	}

	@Test
	public void depthsFrom100To999GetOneDigitEach() {
		// 152 m is drawn as three symbols, one per digit, both on a contour and in SNDFRM02 given
		// the depth directly.
		assertEquals(";LS(SOLD,1,DEPCN);SY(SAFCON81);SY(SAFCON05);SY(SAFCON92)",
				DEPCNT03(feature("DEPCNT", 43, new OGRLineString(), "VALDCO+", "152")));
		assertEquals(";SY(SOUNDG21);SY(SOUNDG15);SY(SOUNDG02)", SNDFRM02(feature("SOUNDG", 129,
				new OGRPoint(8, 53), "TECSOU", "", "QUASOU", "", "STATUS", ""), 152));
	}

	@Test
	public void obstructionsAndWrecksWithoutDepthGetTheirDefaults() {
		// Unlike CATOBS 6 above, CATOBS 5 without a depth gets no pattern.
		assertEquals(";AC(DEPVS);LS(DOTT,2,CHBLK)", OBSTRN04(feature("OBSTRN", 86, new OGRPolygon(),
				"VALSOU+", null, "WATLEV", "3", "CATOBS", "5")));
		OGRFeature wreck = feature("WRECKS", 159, new OGRPoint(8, 53), "VALSOU+", null, "WATLEV", "",
				"CATWRK", "");
		assertEquals(";SY(WRECKS05)", WRECKS02(wreck));
		// The same feature, with CATWRK changed to 4, is read again and switches to WRECKS01.
		wreck.SetField("CATWRK", "4");
		assertEquals(";SY(WRECKS01)", WRECKS02(wreck));
		assertEquals(";LS(DOTT,2,CSTLN);AC(DEPVS)", WRECKS02(feature("WRECKS", 159, new OGRPolygon(),
				"VALSOU+", null, "WATLEV", "7", "CATWRK", "")));
	}
}

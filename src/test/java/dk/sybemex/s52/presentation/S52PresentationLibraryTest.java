/*
 * Exercises S52PresentationLibrary on the bundled library and on a small one written here in its
 * record layout by field and lup. A lookup table gives a head LUP, and _lookUpLUP walks its
 * entries against a feature's attributes to return the matching one. _selSMB hands out symbol and
 * pattern definitions, whose HPGL HPGLParser turns into commands. Pen colours are taken from the
 * current colour table at parse time, so switching tables changes what a fresh parse gives.
 */
package dk.sybemex.s52.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_LUP;
import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_SMBtblName;
import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_cmdDef;
import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRFeatureDefn;
import dk.sybemex.s57.OGRFieldDefn;
import dk.sybemex.s57.OGRFieldType;

import java.awt.Color;
import java.awt.geom.PathIterator;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S52PresentationLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A feature of the class with the given attribute acronym/value pairs. */
	static OGRFeature feature(String objectClass, String... attributes) {
		// Every field definition is added before the feature is built from the definition. The
		// varargs are read as acronym/value pairs, all typed as strings, so they must come in
		// pairs.
		OGRFeatureDefn defn = new OGRFeatureDefn(objectClass);
		for (int i = 0; i < attributes.length; i += 2) {
			defn.AddFieldDefn(new OGRFieldDefn(attributes[i], OGRFieldType.OFTString));
		}
		OGRFeature f = new OGRFeature(defn);
		for (int i = 0; i < attributes.length; i += 2) {
			f.SetField(attributes[i], attributes[i + 1]);
		}
		return f;
	}

	@Test
	public void bundledLibraryDrawsABuoyInTheColoursOfTheCurrentTable() {
		S52PresentationLibrary pLib = new S52PresentationLibrary("/data/Pslb03_3.dai");
		pLib.setUseSimplePointSymbols(true);
		S52_LUP boylat = pLib.getLupForPoint("BOYLAT");
		// port hand, red: the entry with CATLAM 1 and COLOUR 3; no matching combination: the default
		assertEquals("SY(BOYLAT14)", pLib._lookUpLUP(boylat, feature("BOYLAT", "CATLAM", "1", "COLOUR", "3")).INST.split(";")[0]);
		assertEquals("SY(BOYDEF03)", pLib._lookUpLUP(boylat, feature("BOYLAT", "CATLAM", "5", "COLOUR", "3")).INST.split(";")[0]);
		pLib.setUseSimplePointSymbols(false);
		// With simple symbols off, the other point table is used, and there BOYSHP 2 alone selects
		// BOYCAN01; only the first ';'-separated instruction is compared.
		assertEquals("SY(BOYCAN01)", pLib._lookUpLUP(pLib.getLupForPoint("BOYLAT"), feature("BOYLAT", "BOYSHP", "2")).INST.split(";")[0]);

		S52_cmdDef symbol = pLib._selSMB(S52_SMBtblName.S52_SMB_SYMB).get("BOYLAT14");
		// BOYLAT14's HPGL selects two pens: the first resolves to CHRED in the day table, RGB
		// 241,84,105, and the second to black.
		List<Color> pens = pens(pLib, symbol);
		assertEquals(2, pens.size());
		assertEquals(pLib.getColor("CHRED").getRGBColor(), pens.get(0));
		assertEquals(new Color(241, 84, 105), pens.get(0));
		assertEquals(Color.BLACK, pens.get(1));

		// Index 1 of the colour tables is DUSK. The earlier pens list keeps the day colour, which
		// now differs from CHRED, while a new parse of the same symbol yields DUSK's CHRED.
		pLib.setColorTable(pLib.getColorTables().get(1));
		assertEquals("DUSK", pLib.getColorTable().name);
		assertNotEquals(pens.get(0), pLib.getColor("CHRED").getRGBColor());
		assertEquals(pLib.getColor("CHRED").getRGBColor(), pens(pLib, symbol).get(0));
	}

	static List<Color> pens(S52PresentationLibrary pLib, S52_cmdDef symbol) {
		List<Color> pens = new ArrayList<Color>();
		for (HPGLCommand c : new HPGLParser(pLib).parseHPGL(symbol)) {
			if (c instanceof SPCommand) {
				pens.add(((SPCommand) c).c);
			}
		}
		return pens;
	}

	/**
	 * Formats a field as tag, data length right-aligned in five characters, data and newline;
	 * CATLAM1 plus the unit separator is 8 characters, giving ATTC, four spaces and 8.
	 */
	static String field(String tag, String data) {
		return String.format("%s%5d%s\n", tag, data.length(), data);
	}

	/**
	 * Builds one BOYLAT record of the simplified point table: rcid is zero-padded to five digits
	 * (1 gives LU00001), inst gets the unit separator appended while attc must bring its own, and
	 * "****" ends the record.
	 */
	static String lup(int rcid, String attc, String inst) {
		return field("LUPT", String.format("LU%05dNILBOYLATP00008OSIMPLIFIED\u001f", rcid)) + field("ATTC", attc)
				+ field("INST", inst + "\u001f") + field("LUCM", "27010\u001f") + "****\n";
	}

	@Test
	public void entriesAreTriedInOrderAndUnknownNamesGiveNull() throws Exception {
		File dai = tmp.newFile("lib.dai");
		// Records follow in file order: a DAY_BRIGHT table holding CHBLK, five BOYLAT entries
		// whose order decides which match wins, a symbol whose vector spans two SVCT fields, and a
		// pattern.
		String text = field("COLS", "CS00001NILDAY_BRIGHT\u001f") + field("CCIE", "CHBLK0.28\u001f0.31\u001f0\u001f\u001f") + "****\n"
				+ lup(1, "COLOUR3,4\u001f", "SY(FIRST001)")
				+ lup(2, "CATLAM1\u001f", "SY(SECOND01)")
				+ lup(3, "CATLAM?\u001f", "SY(UNKNOWN1)")
				+ lup(4, "CATLAM\u001f", "SY(ANYCAT01)")
				+ lup(5, "", "SY(DEFAULT1)")
				+ field("SYMB", "SY00001NIL") + field("SYMD", "SYMBOL01V005000050000200001000050000500")
				+ field("SCRF", "ACHBLK") + field("SVCT", "SPA;SW1;PU600,500;\u001f") + field("SVCT", "PD700,500;\u001f") + "****\n"
				+ field("PATT", "PT00001NIL") + field("PATD", "PATTRN01VSTGCON0010000200001000020000300004000050000600")
				+ field("PCRF", "ACHBLK") + field("PVCT", "SPA;SW1;PU0,0;PD10,0;\u001f") + "****\n";
		Files.write(dai.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		S52PresentationLibrary pLib = new S52PresentationLibrary(dai.getPath());
		pLib.setUseSimplePointSymbols(true);
		S52_LUP head = pLib.getLupForPoint("BOYLAT");

		// both the first and the second entry match: the first wins
		assertEquals("SY(FIRST001)", pLib._lookUpLUP(head, feature("BOYLAT", "COLOUR", "3,4", "CATLAM", "1")).INST);
		// lists match only as the same values in the same order
		assertEquals("SY(SECOND01)", pLib._lookUpLUP(head, feature("BOYLAT", "COLOUR", "4,3", "CATLAM", "1")).INST);
		// "?" wants the attribute absent, an empty value takes any value
		assertEquals("SY(UNKNOWN1)", pLib._lookUpLUP(head, feature("BOYLAT", "COLOUR", "4")).INST);
		// An empty CATLAM counts as absent here, so the "?" entry still catches it.
		assertEquals("SY(UNKNOWN1)", pLib._lookUpLUP(head, feature("BOYLAT", "CATLAM", "")).INST);
		assertEquals("SY(ANYCAT01)", pLib._lookUpLUP(head, feature("BOYLAT", "CATLAM", "2")).INST);
		assertNull(pLib._lookUpLUP(pLib.getLupForPoint("BOYCAR"), feature("BOYCAR")));

		// the symbol's pivot (500,500) is taken off its points; the vector spans two SVCT fields
		S52_cmdDef symbol = pLib._selSMB(S52_SMBtblName.S52_SMB_SYMB).get("SYMBOL01");
		// Commands 0 and 1 are SPA and SW1, so index 2 is the PU command; its path also holds the
		// PD700,500 point from the second SVCT field.
		PathIterator it = ((PUCommand) new HPGLParser(pLib).parseHPGL(symbol).get(2)).path.getPathIterator(null);
		float[] xy = new float[6];
		// The first segment is the move to 600,500; the second, with the pivot taken off, is
		// 700-500 = 200 and 500-500 = 0, divided by scaleFac.
		it.next();
		it.currentSegment(xy);
		assertEquals(200 / HPGLCommand.scaleFac, xy[0], 1e-6);
		assertEquals(0, xy[1], 1e-6);
		S52_cmdDef pattern = pLib._selSMB(S52_SMBtblName.S52_SMB_PATT).get("PATTRN01");
		assertEquals('S', pattern.fillType.PATP);
		assertEquals(100, pattern.pos.patt.pivot_x.PACL);
		assertEquals(600, pattern.pos.patt.bnbox_y.PBXR);

		assertNull(pLib._selSMB(S52_SMBtblName.S52_SMB_SYMB).get("NOSUCH01"));
		assertNull(pLib.getColor("NOSUC"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aFileThatDoesNotExistIsRefused() {
		new S52PresentationLibrary(new File(tmp.getRoot(), "missing.dai").getPath());
	}
}

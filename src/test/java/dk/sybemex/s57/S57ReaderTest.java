/*
 * Tests the S-57 reader on the fixture cells in two ways: through the s57dump and s57info mains,
 * whose captured output is checked line by line, and directly through S57DataSource. Each direct
 * check opens a fresh data source on a resource cell, takes the first feature of a named layer,
 * and compares geometry points, field values or dump text. The tests cover edge orientation and
 * ring order, COMF/SOMF scaling, unknown object classes, update files, fields added to a class
 * later, and files that open no layers.
 */
package dk.sybemex.s57;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.sybemex.iso8211.Iso8211TestWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Test cells (src/test/resources/cells): ENC_ROOT/TS/TS000001.000 holds M_COVR, DEPARE with an
 * island hole, COALNE round the island (its second edge reversed), LNDARE, a BOYLAT buoy and three
 * soundings; rules/TS000002.000 has COMF 1000, SOMF 100 and a feature of unknown class 9999;
 * update/TS000003.000 is the first cell again with TS000003.001 beside it; DE5TEST3/DE5TEST3.000 holds a
 * contour made of two edges that do not join.
 */
public class S57ReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Turns a path under the cells resource folder into a file system path, because Open and the
	 * mains take file names; going through toURI undoes URL escaping such as spaces.
	 */
	static String cell(String name) throws Exception {
		return new File(S57ReaderTest.class.getResource("/cells/" + name).toURI()).getPath();
	}

	static final String MAIN = "ENC_ROOT/TS/TS000001.000";

	/**
	 * System.out is restored even when main throws; splitting on \R accepts any line ending.
	 */
	private static List<String> mainOutput(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return Arrays.asList(out.toString().split("\\R"));
	}

	/**
	 * Opens with flags 0 and asserts that the open succeeds; returns null when the layer is absent
	 * or has no feature.
	 */
	private static OGRFeature first(String cell, String layer) throws Exception {
		S57DataSource data = new S57DataSource();
		assertTrue(data.Open(cell(cell), 0));
		S57Layer l = data.GetLayerByName(layer);
		return l == null ? null : l.GetNextFeature();
	}

	/** Lines keep float coordinates. */
	private static void assertPoints(OGRGeometry g, double... xy) {
		// The point count must be half the number of arguments, and the 1e-5 tolerance absorbs
		// float storage.
		assertEquals(xy.length / 2, g.GetPointCount());
		for (int i = 0; i < xy.length / 2; i++) {
			assertEquals(xy[2 * i], g.GetX(i), 1e-5);
			assertEquals(xy[2 * i + 1], g.GetY(i), 1e-5);
		}
	}

	@Test
	public void s57dumpListsClassesAndCounts() throws Exception {
		String file = cell(MAIN);
		List<String> out = mainOutput(() -> s57dump.main(new String[] { "-x", file }));
		assertEquals("Found: " + file, out.get(0));
		int i = out.indexOf("Classes found:");
		// The six classes follow "Classes found:" in order of class code, and a time line for the
		// file comes after them.
		assertEquals(Arrays.asList("17: BOYLAT/Buoy, lateral", "30: COALNE/Coastline", "42: DEPARE/Depth area",
				"71: LNDARE/Land area", "129: SOUNDG/Sounding", "302: M_COVR/Coverage"), out.subList(i + 1, i + 7));
		assertTrue(out.get(i + 7).startsWith(file + " time: "));
		// DSID plus the six object classes make the final count of 7, with one feature each.
		for (String s : new String[] { "DSID", "BOYLAT", "COALNE", "DEPARE", "LNDARE", "SOUNDG", "M_COVR" })
			assertTrue(s, out.contains(s + " 1"));
		assertEquals("Feature Count: 7", out.get(out.size() - 1));
	}

	@Test
	public void s57infoDumpsFieldsGeometriesAndPoints() throws Exception {
		String file = cell(MAIN);
		List<String> out = mainOutput(() -> s57info.main(new String[] { file }));
		assertEquals(Arrays.asList("i=0", "Feature definition's name: DSID", "Nr of fields: 36", "Feature ID: 0",
				"Field 0", "  Field name: DSID_EXPP", "  Field type: OFTInteger (0)", "  Field value: 1"),
				out.subList(0, 8));
		// A feature without geometry is reported in the dump instead of ending it.
		assertTrue(out.contains("expected Geometry but got null"));
		String dump = String.join("\n", out);
		// Each slice runs from a feature's name to the next feature's index, so checks stay inside
		// that feature: BOYLAT is i=1, DEPARE i=3, SOUNDG i=5.
		String buoy = dump.substring(dump.indexOf("name: BOYLAT"), dump.indexOf("i=2"));
		assertTrue(buoy.contains("  Field name: OBJNAM\n  Field type: OFTString (4)\n  Field value: Test buoy\n"));
		assertTrue(buoy.endsWith("Geometry type: 1\nGeometry name: POINT\nBBox: 10.03,55.07,10.03,55.07\n"
				+ "PointCount: 1\n  10.03 55.07 0.0\n"));
		String depare = dump.substring(dump.indexOf("name: DEPARE"), dump.indexOf("i=4"));
		assertTrue(depare.contains("  Field name: DRVAL1\n  Field type: OFTReal (2)\n  Field value: 5.0\n"));
		assertTrue(depare.contains("Geometry type: 3\nGeometry name: POLYGON\nBBox: 10.0,55.0,"));
		String soundg = dump.substring(dump.indexOf("name: SOUNDG"), dump.indexOf("i=6"));
		assertTrue(soundg.contains("Geometry type: 4\nGeometry name: MULTIPOINT\nBBox: 10.02,55.02,10.08,55.08\n"));
		// The last sounding carries its depth, 15.0, as z.
		assertTrue(soundg.endsWith("PointCount: 1\n  10.08 55.08 15.0\n"));
		assertEquals("i=6", out.get(out.indexOf("Feature definition's name: M_COVR") - 1));
	}

	/** DE5TEST3's second contour is made of two edges that do not join: a collection of two lines. */
	@Test
	public void s57infoDumpsALineOfUnjoinedEdgesAsItsParts() throws Exception {
		String file = cell("DE5TEST3/DE5TEST3.000");
		String dump = String.join("\n", mainOutput(() -> s57info.main(new String[] { file })));
		String contour = dump.substring(dump.lastIndexOf("name: DEPCNT"), dump.indexOf("name: LNDARE"));
		// The collection's bounding box spans both lines; coordinates are floats widened to
		// double, hence values like 8.039999961853027.
		assertTrue(contour, contour.contains("Geometry type: 7\nGeometry name: GEOMETRYCOLLECTION\nBBox: 8.039999961853027,"
				+ "53.400001525878906,8.170000076293945,53.5\nGeometry type: 2\nGeometry name: LINESTRING\nBBox: "));
		assertTrue(contour.contains("PointCount: 4\n  8.149999618530273 53.400001525878906 0.0\n"));
		assertTrue(contour.contains("Geometry name: LINESTRING\nBBox: 8.039999961853027,53.459999084472656,"
				+ "8.079999923706055,53.47999954223633\nPointCount: 5\n"));
		assertTrue(dump.contains("Feature definition's name: M_COVR")); // the dump ran on to the last feature
		assertTrue(dump.contains("Geometry name: LINEARRING"));
	}

	@Test
	public void edgesFollowTheirOrientationAndOuterRingComesFirst() throws Exception {
		// COALNE: edge A-B along the north of the island, then edge A-B reversed along the south
		OGRGeometry line = first(MAIN, "COALNE").GetGeometryRef();
		assertEquals(2, line.getGeometryType());
		// The ring runs over the north edge from A to B and then back along the reversed south
		// edge, so B appears once and the line closes at 10.04, 55.05 (seven points).
		assertPoints(line, 10.04, 55.05, 10.045, 55.058, 10.055, 55.058, 10.06, 55.05, 10.055, 55.042, 10.045,
				55.042, 10.04, 55.05);
		// DEPARE lists an island edge first, then the closed outer edge, then the other island edge
		OGRGeometry area = first(MAIN, "DEPARE").GetGeometryRef();
		assertEquals(3, area.getGeometryType());
		assertEquals(2, area.GetGeometryCount());
		// Ring 0 is the outer edge even though an island edge is listed first; ring 1 is the
		// island, joined from its two edges.
		assertPoints(area.GetGeometryRef(0), 10, 55, 10.1, 55, 10.1, 55.1, 10, 55.1, 10, 55);
		assertPoints(area.GetGeometryRef(1), 10.04, 55.05, 10.045, 55.058, 10.055, 55.058, 10.06, 55.05, 10.055,
				55.042, 10.045, 55.042, 10.04, 55.05);
	}

	@Test
	public void fieldSetByIndexReplacesThatField() throws Exception {
		OGRFeature f = first(MAIN, "DEPARE");
		int i = f.getDefnRef().getFieldIndex("DRVAL1");
		String next = f.GetFieldAsString(i + 1);
		OGRDoubleField d = new OGRDoubleField();
		d.setValue(7.5);
		f.SetField(i, d);
		assertEquals("7.5", f.GetFieldAsString("DRVAL1"));
		// Setting by index replaces that field in place, so the field after it keeps its value.
		assertEquals(next, f.GetFieldAsString(i + 1));
	}

	/** Symbology adds fields to a class (a sectored light's extend_arc_radius); the class's features read before have them empty. */
	@Test
	public void fieldAddedToTheClassLaterIsEmptyOnItsEarlierFeatures() throws Exception {
		OGRFeature sectored = first("DE5TEST3/DE5TEST3.000", "LIGHTS");
		// Built on the same definition before the field is added, so it checks how existing
		// features see the later field.
		OGRFeature earlier = new OGRFeature(sectored.getDefnRef());
		sectored.SetField("extend_arc_radius", "Y");
		assertTrue(earlier.toString().contains("extend_arc_radius (OFTString) = \n"));
		earlier.SetField("faint_light", "Y");
		assertEquals("Y", earlier.GetFieldAsString("faint_light"));
		// A field added through one feature is empty on the other feature as well.
		assertEquals("", sectored.GetFieldAsString("faint_light"));
	}

	@Test
	public void coordinatesAndDepthsAreScaledByComfAndSomf() throws Exception {
		OGRGeometry soundings = first("rules/TS000002.000", "SOUNDG").GetGeometryRef();
		assertEquals(4, soundings.getGeometryType());
		// Stored integers are divided by COMF for x and y and by SOMF for depth, so a depth of
		// 12.34 is 1234 / 100.
		assertEquals(10.123, soundings.GetX(0), 1e-9);
		assertEquals(55.456, soundings.GetY(0), 1e-9);
		assertEquals(12.34, soundings.GetZ(0), 1e-9);
		assertEquals(3.5, soundings.GetZ(1), 1e-9);
	}

	@Test
	public void unknownObjectClassIsReadAsGeneric() throws Exception {
		// Class 9999 is not in the object catalogue, so it lands in the Generic layer, keeps its
		// code in OBJL and gets no class attributes such as OBJNAM.
		OGRFeature f = first("rules/TS000002.000", "Generic");
		assertEquals(9999, f.getFieldAsInteger("OBJL"));
		assertEquals(-1, f.getDefnRef().getFieldIndex("OBJNAM"));
		assertPoints(f.GetGeometryRef(), 10.2, 55.5);
	}

	@Test
	public void updateFileDeletesAndModifiesFeatures() throws Exception {
		String base = "update/TS000003.000";
		// The update deletes the only buoy, so no BOYLAT feature is read.
		assertNull(first(base, "BOYLAT"));
		OGRFeature depare = first(base, "DEPARE");
		// The modified record reports version 2, DRVAL1 takes its new value, and the cleared
		// DRVAL2 reads as an empty string.
		assertEquals("2", depare.GetFieldAsString("RVER"));
		assertEquals("3.5", depare.GetFieldAsString("DRVAL1"));
		assertEquals("", depare.GetFieldAsString("DRVAL2"));
		// the update deletes the second edge pointer of the coastline
		assertPoints(first(base, "COALNE").GetGeometryRef(), 10.04, 55.05, 10.045, 55.058, 10.055, 55.058, 10.06,
				55.05);
	}

	@Test
	public void fileThatIsNotS57OpensNoLayers() throws Exception {
		File text = tmp.newFile("TEXT.000");
		Files.write(text.toPath(), "not a chart, just some text".getBytes());
		File catalog = tmp.newFile("CATALOG.031");
		// A well-formed ISO 8211 file with one CATD record: readable, but a catalog and not a
		// cell.
		new Iso8211TestWriter().field("0001", "", "(b12)").field("CATD", "RCNM!RCID!FILE", "(A(2),I(10),A)")
				.record(new Object[] { "0001", 1 }, new Object[] { "CATD", "CD", 1, "TS000001.000" }).write(catalog);
		// Plain text, a catalog and a missing file must each fail to open and leave zero layers.
		for (File f : new File[] { text, catalog, new File(tmp.getRoot(), "MISSING.000") }) {
			S57DataSource data = new S57DataSource();
			assertFalse(f.getName(), data.Open(f.getPath(), 0));
			assertEquals(0, data.GetLayerCount());
		}
	}
}

package dk.sybemex.s52.presentation;

import static org.junit.Assert.assertEquals;
import static dk.sybemex.s52.presentation.S52ConditionalSymbologyV2.*;

import java.io.File;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.ogr;
import org.junit.Test;

/** J9 on the GDAL path: a depth area read through org.gdal.ogr gets its colour from the CS. */
public class S52ConditionalSymbologyV2Test {

	@Test
	public void depthAreaTakesTheColourOfTheContourSettings() throws Exception {
		S52PresentationLibrary pLib = new S52PresentationLibrary("data/Pslb03_3.dai");
		S52MarinerParam mp = S52MarinerParam.getInstance();
		DataSource cell = ogr.Open(new File(getClass()
				.getResource("/cells/ENC_ROOT/TS/TS000001.000").toURI()).getPath(), 0);
		Feature f = cell.GetLayerByName("DEPARE").GetNextFeature();
		double[] latlons = { 55, 10, 55, 10.1, 55.1, 10.1, 55, 10 };
		try {
			// the 5 to 20 m area: medium shallow with the factory safety contour 10 m ...
			assertEquals(pLib.getColor("DEPMS").getRGBColor(), new S52Poly(latlons,
					pLib._lookUpLUP(pLib.getLupForPolygon("DEPARE"), f), true, f, pLib).getFillPaint());
			// ... medium deep once the safety contour is 5 m
			mp.setS52_MAR_SAFETY_CONTOUR(5);
			assertEquals(pLib.getColor("DEPMD").getRGBColor(), new S52Poly(latlons,
					pLib._lookUpLUP(pLib.getLupForPolygon("DEPARE"), f), true, f, pLib).getFillPaint());
		} finally {
			mp.restoreFactorySettings();
		}
	}

	/** The cell's feature of that class, read afresh, with the given fields set (as text). */
	static Feature feature(String layer, String... kv) throws Exception {
		Feature f = ogr.Open(new File(S52ConditionalSymbologyV2Test.class
				.getResource("/cells/ENC_ROOT/TS/TS000001.000").toURI()).getPath(), 0)
				.GetLayerByName(layer).GetNextFeature();
		for (int i = 0; i < kv.length; i += 2)
			f.SetField(kv[i], kv[i + 1]);
		return f;
	}

	@Test
	public void linesWithAnAccurateOrEmptyQuaposAreDrawn() throws Exception {
		assertEquals(";LS(SOLD,1,CSTLN)", QUAPOS01(feature("COALNE", "QUAPOS", "1")));
		assertEquals(";LC(LOWACC21)", QUAPOS01(feature("COALNE", "QUAPOS", "4")));
		assertEquals(";LS(SOLD,2,CSTLN)", SLCONS03(feature("COALNE", "QUAPOS", "1")));
		assertEquals(";LS(SOLD,2,CSTLN)", SLCONS03(feature("COALNE", "QUAPOS", "")));
		assertEquals(";LS(SOLD,1,DEPCN);SY(SAFCON00)",
				DEPCNT03(feature("COALNE", "QUAPOS", "", "VALDCO", "")));
	}

	@Test
	public void depthsFrom100To999GetOneDigitEach() throws Exception {
		assertEquals(";LS(SOLD,1,DEPCN);SY(SAFCON81);SY(SAFCON05);SY(SAFCON92)",
				DEPCNT03(feature("COALNE", "VALDCO", "152")));
		assertEquals(";SY(SOUNDG21);SY(SOUNDG15);SY(SOUNDG02)", SNDFRM02(feature("SOUNDG"), 152));
	}

	@Test
	public void obstructionsAndWrecksWithoutDepthGetTheirDefaults() throws Exception {
		// a submerged obstruction area that is not a foul area
		assertEquals(";AC(DEPVS);LS(DOTT,2,CHBLK)",
				OBSTRN04(feature("DEPARE", "WATLEV", "3", "CATOBS", "5")));
		// wreck points with CATWRK and WATLEV unset, or CATWRK alone
		assertEquals(";SY(WRECKS05)", WRECKS02(feature("BOYLAT", "CATWRK", "", "WATLEV", "")));
		assertEquals(";SY(WRECKS01)", WRECKS02(feature("BOYLAT", "CATWRK", "4", "WATLEV", "")));
		// a wreck area subject to flooding, CATWRK unset
		assertEquals(";LS(DOTT,2,CSTLN);AC(DEPVS)",
				WRECKS02(feature("DEPARE", "WATLEV", "7", "CATWRK", "")));
	}
}

/*
 * Calls conditional symbology procedures directly and compares the instruction strings they
 * return. Each feature comes from the test cell through the V2 test's feature helper, which sets
 * attributes as text. _setPtPos must register the same light only once in the shared light list.
 */
package dk.sybemex.s52.presentation;

import static dk.sybemex.s52.presentation.S52ConditionalSymbology.*;
import static dk.sybemex.s52.presentation.S52ConditionalSymbologyV2Test.feature;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.gdal.ogr.Feature;
import org.junit.Test;

/** The first conditional symbology procedures, fed with features of the test cell. */
public class S52ConditionalSymbologyTest {

	@Test
	public void pointsAndSoundingsShowTheirPositionAccuracy() throws Exception {
		assertEquals("", QUAPOS01(feature("BOYLAT", "QUAPOS", "1")));
		assertEquals(";SY(LOWACC01)", QUAPOS01(feature("BOYLAT", "QUAPOS", "4")));
		// With QUAPOS 4, depth 152 gets SOUNDGC2 in front of the three digit symbols that the V2
		// test expects without it.
		assertEquals(";SY(SOUNDGC2);SY(SOUNDG21);SY(SOUNDG15);SY(SOUNDG02)",
				SNDFRM02(feature("SOUNDG", "QUAPOS", "4"), 152));
	}

	@Test
	public void lightsAreSymbolizedByTheirLists() throws Exception {
		assertEquals(";SY(LIGHTDEF", _selSYcol("1,3,4"));
		assertEquals(";SY(LIGHTS02", _selSYcol("1,4"));
		assertEquals("W occas", _LITDSN01(feature("BOYLAT", "COLOUR", "1", "STATUS", "2,8")));
		// the same light symbolized again is registered once
		List<Feature> lights = _ptList.get(LIGHTLIST);
		// _ptList is static and shared, so the list is cleared first to keep earlier registrations
		// out of the count.
		lights.clear();
		Feature light = feature("BOYLAT");
		assertEquals(0, _setPtPos(light, LIGHTLIST));
		// Registering the same feature a second time still returns 0 and adds nothing.
		assertEquals(0, _setPtPos(light, LIGHTLIST));
		assertEquals(1, lights.size());
	}

	@Test
	public void restrictionsAndWrecksGetTheirSymbols() throws Exception {
		assertEquals(";OP(6---);LC(FSHRES51);SY(FSHRES51)", RESARE02(feature("DEPARE", "RESTRN", "3")));
		assertEquals(";SY(WRECKS05)", WRECKS02(feature("BOYLAT", "CATWRK", "", "WATLEV", "")));
	}
}

package dk.sybemex.s52.presentation;

import static org.junit.Assert.assertEquals;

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
}

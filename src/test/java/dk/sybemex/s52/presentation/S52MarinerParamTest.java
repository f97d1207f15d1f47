/*
 * Round-trips the mariner-parameter singleton through saveProperties and setProperties. It sets
 * the second colour table, a safety depth, two shades and simple point symbols. After a factory
 * reset, the saved values must bring all four back. An unknown colour table name must leave the
 * current table in place.
 */
package dk.sybemex.s52.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.sybemex.s52.pure.presentation.TemporaryHome;

import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;

public class S52MarinerParamTest {
	@Rule
	public TemporaryHome home = new TemporaryHome();

	@Test
	public void propertiesWrittenAndReadBackUnknownColourKeepsCurrent() throws Exception {
		S52PresentationLibrary pLib = new S52PresentationLibrary("data/Pslb03_3.dai");
		S52MarinerParam param = S52MarinerParam.getInstance();
		param.setPresentationLibrary(pLib);
		// The instance is a shared singleton, so the test resets it before setting its own values.
		param.restoreFactorySettings();
		ColorTable second = pLib.getColorTables().get(1);
		param.setColorTable(second);
		param.setS52_MAR_SAFETY_DEPTH(12.5);
		param.setS52_MAR_TWO_SHADES(true);
		param.setUseSimplePointSymbols(true);
		param.saveProperties();

		Properties saved = home.saved();
		// Values are saved under the prefix MARINER_PARAM. followed by the parameter name.
		assertEquals("12.5", saved.getProperty("MARINER_PARAM.S52_MAR_SAFETY_DEPTH"));
		param.restoreFactorySettings();
		param.setProperties(saved);
		assertEquals(second, param.getColorTable());
		assertEquals(12.5, param.getS52_MAR_SAFETY_DEPTH(), 0);
		assertTrue(param.isS52_MAR_TWO_SHADES());
		assertTrue(param.isUseSimplePointSymbols());

		saved.setProperty("MARINER_PARAM.color", "NO_SUCH_TABLE");
		param.setProperties(saved);
		assertEquals(second, param.getColorTable());
		// This reset keeps the changed values from reaching later tests.
		param.restoreFactorySettings();
	}
}

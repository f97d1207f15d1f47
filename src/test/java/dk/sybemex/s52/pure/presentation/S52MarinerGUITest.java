/*
 * Tests the mariner settings panel against the shared S52MarinerParam singleton. The TemporaryHome
 * rule points user.home at a temporary folder, so saved settings can be read back from
 * openmap.properties. One test drives the safety depth spinner and the buttons to check when the
 * parameter changes and when it is saved. The other compares the panel shown by main with one
 * built directly.
 */
package dk.sybemex.s52.pure.presentation;

import static dk.sybemex.s52.pure.presentation.S52CatalogFileManagerGUITest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import dk.sybemex.s52.presentation.S52MarinerParam;
import dk.sybemex.s52.presentation.S52PresentationLibrary;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;

public class S52MarinerGUITest {
	@Rule
	public TemporaryHome home = new TemporaryHome();

	@Test
	public void okCommitsAndSavesCancelDiscardsFactoryRestores() throws Exception {
		S52MarinerParam param = S52MarinerParam.getInstance();
		S52MarinerGUI gui = new S52MarinerGUI(new S52PresentationLibrary("data/Pslb03_3.dai"), null);
		// Restoring the factory settings after the GUI is built makes the parameter start at the
		// default of 7 checked below, whatever an earlier test left in the shared singleton.
		S52MarinerGUI.restoreFactorySettings();
		JSpinner depth = field(gui, "safetyDepthSpinner");

		depth.setValue(12);
		// Moving the spinner alone leaves the parameter untouched, because only OK commits it.
		assertEquals(7.0, param.getS52_MAR_SAFETY_DEPTH(), 0);
		((JButton) field(gui, "okButton")).doClick();
		assertEquals(12.0, param.getS52_MAR_SAFETY_DEPTH(), 0);
		assertEquals("12.0", home.saved().getProperty("MARINER_PARAM.S52_MAR_SAFETY_DEPTH"));

		depth.setValue(20);
		((JButton) field(gui, "cancelButton")).doClick();
		assertEquals(12.0, param.getS52_MAR_SAFETY_DEPTH(), 0);
		// Cancel puts the spinner back to the committed 12 and drops the 20 that was entered.
		assertEquals(12, depth.getValue());

		((JButton) field(gui, "restoreFactorySettings")).doClick();
		assertEquals(7.0, param.getS52_MAR_SAFETY_DEPTH(), 0);
		assertEquals(7, depth.getValue());
		assertEquals("7.0", home.saved().getProperty("MARINER_PARAM.S52_MAR_SAFETY_DEPTH"));
	}

	/** main shows the panel built once, the shallow pattern box in its layout. */
	@Test
	public void mainShowsThePanelOnceWithEverySetting() throws Exception {
		S52MarinerGUI shown = S52CatalogFileManagerGUITest.shownByMain(S52MarinerGUI.class);
		assertEquals(new S52MarinerGUI(new S52PresentationLibrary("data/Pslb03_3.dai"), null).getComponentCount(),
				shown.getComponentCount());
		assertSame(shown, ((JCheckBox) field(shown, "useShallowPatternCheckbox")).getParent());
	}
}

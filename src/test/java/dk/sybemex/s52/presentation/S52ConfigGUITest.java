/*
 * Builds an S52ConfigGUI over the static viewing-group arrays and changes widgets found by
 * component name. Changes must take effect only when OK is pressed. Switching soundings off sets
 * its new level. A harbour level below berthing's is refused and replaced, and the status label
 * names the group. The saved chart.viewGroupSettings string must bring the same state back.
 * Factory settings are restored after each test because the groups are shared static state.
 */
package dk.sybemex.s52.presentation;

import static dk.sybemex.s52.pure.presentation.S52CatalogFileManagerGUITest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.sybemex.s52.pure.presentation.S52CatalogFileManagerGUITest;
import dk.sybemex.s52.pure.presentation.TemporaryHome;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class S52ConfigGUITest {
	@Rule
	public TemporaryHome home = new TemporaryHome();

	@After
	public void restoreViewingGroups() {
		S52ViewingGroup.restoreFactorySettings();
	}

	/**
	 * Searches depth-first, returns the first component in child order whose name matches, and
	 * returns null if none does.
	 */
	private static Component find(Container c, String name) {
		for (Component k : c.getComponents()) {
			Component hit = name.equals(k.getName()) ? k : k instanceof Container ? find((Container) k, name) : null;
			if (hit != null)
				return hit;
		}
		return null;
	}

	@Test
	public void modeAndLevelAreAppliedAndSavedInvalidAreaLevelRefused() throws Exception {
		S52ViewingGroup.restoreFactorySettings();
		S52ConfigGUI gui = new S52ConfigGUI(S52ViewingGroup.s52ViewingGroups,
				S52ViewingGroup.s52TextViewingGroups, S52ViewingGroup.s52AreaViewingGroups, null,
				S52CatalogFileManagerGUITest.newLayer());
		// The assertions below show that mode25 and level25 edit this group, and that level101
		// edits the area group at index 4.
		S52ViewingGroup soundings = S52ViewingGroup.s52ViewingGroups[16];
		S52ViewingGroup harbour = S52ViewingGroup.s52AreaViewingGroups[4];
		((JComboBox) find(gui, "mode25")).setSelectedItem(S52ViewingGroup.MODE.off.printable);
		((JSpinner) find(gui, "level25")).setValue(50000);
		JSpinner harbourLevel = (JSpinner) find(gui, "level101");
		harbourLevel.setValue(5000); // below berthing's 7500
		assertEquals(S52ViewingGroup.MODE.auto, soundings.mode); // buffered until OK

		((JButton) field(gui, "okButton")).doClick();
		assertEquals(S52ViewingGroup.MODE.off, soundings.mode);
		assertEquals(50000, soundings.level().intValue());
		// The refused level of 5000 ends at 25000 both in the group and in the spinner.
		assertEquals(25000, harbour.level().intValue());
		assertEquals(25000, harbourLevel.getValue());
		assertTrue(((JLabel) field(gui, "status")).getText().contains(harbour.getName()));

		String saved = home.saved().getProperty("chart.viewGroupSettings");
		// Resetting before the restore proves that the saved string alone carries the mode and the
		// level.
		S52ViewingGroup.restoreFactorySettings();
		S52ViewingGroup.restoreViewGrpsFromString(saved);
		assertEquals(S52ViewingGroup.MODE.off, soundings.mode);
		assertEquals(50000, soundings.level().intValue());
	}
}

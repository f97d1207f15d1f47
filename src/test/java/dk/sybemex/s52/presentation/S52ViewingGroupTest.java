/*
 * Checks that viewGrpSettingsAsString records changed modes and levels, so that
 * restoreViewGrpsFromString brings them back after a factory reset; the groups are static, so each
 * test resets them before and after.
 */
package dk.sybemex.s52.presentation;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class S52ViewingGroupTest {

	@After
	public void factory() {
		S52ViewingGroup.restoreFactorySettings();
	}

	@Test
	public void settingsStringRestoresChangedGroups() {
		S52ViewingGroup.restoreFactorySettings();
		S52ViewingGroup depth = S52ViewingGroup.s52ViewingGroups[3];
		S52ViewingGroup text = S52ViewingGroup.s52TextViewingGroups[1];
		S52ViewingGroup harbour = S52ViewingGroup.s52AreaViewingGroups[4];
		depth.setMode(S52ViewingGroup.MODE.off.printable);
		text.setLevel(12345);
		harbour.setLevel(30000);
		String settings = S52ViewingGroup.viewGrpSettingsAsString();

		S52ViewingGroup.restoreFactorySettings();
		assertEquals(S52ViewingGroup.MODE.on, depth.mode);
		// The factory level of area group 4 is 25000, so 30000 can only come back from the string.
		assertEquals(25000, harbour.level().intValue());

		S52ViewingGroup.restoreViewGrpsFromString(settings);
		assertEquals(S52ViewingGroup.MODE.off, depth.mode);
		assertEquals(12345, text.level().intValue());
		assertEquals(30000, harbour.level().intValue());
	}
}

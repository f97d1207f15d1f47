/*
 * Filters lookup codes against a set of viewing groups at the current scale. Codes 10000–19999 and
 * 40000–49999 always pass. Any other code passes only when some group is visible at the scale set
 * through setScale and includes that code. The scale starts at 0 until setScale is called.
 */
package dk.sybemex.s52.presentation;

import dk.sybemex.enc.utils.Predicate;

/**
 * A predicate depending on S52ViewingGroups.
 */
public class S52ViewingGroupPredicate implements Predicate {

	S52ViewingGroup[] groups;
	private float scale;
	
	public S52ViewingGroupPredicate(S52ViewingGroup[] grps) {
		groups = grps;
	}

	@Override
	public boolean evaluate(int LUCM) {
		// groups 1xxxx and 4xxxx are always accepted
		if (LUCM > 9999 && LUCM < 20000 || LUCM > 39999 && LUCM < 50000) return true;
		for (S52ViewingGroup g : groups) {
			if (g.isTurnedOn(scale) && g.includes(LUCM)) {
				return true;
			}
		}
		return false;
	}

	public void setScale(float s) {
		scale = s;
		
	}

}

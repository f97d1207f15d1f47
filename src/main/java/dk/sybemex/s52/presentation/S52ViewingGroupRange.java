/*
 * Matches codes within r1 to r2, both bounds included. When restoring, the source must also be a
 * range group, since r2 is read through a cast.
 */
package dk.sybemex.s52.presentation;

/**
 * Supports r1 + r2 - display group range.
 */
public class S52ViewingGroupRange extends S52ViewingGroup {

	int r2;
	
	public S52ViewingGroupRange(int id, String n, int scale, MODE mode, int r1, int r2) {
		super(id, n, scale, mode, r1);
		this.r2 = r2;
	}

	@Override
	public boolean includes(int i) {
		return i >= r1 && i <= r2;
	}

	@Override
	protected void restoreValuesFrom(S52ViewingGroup vg) {
		super.restoreValuesFrom(vg);
		r2 = ((S52ViewingGroupRange)vg).r2;
	}

	
}

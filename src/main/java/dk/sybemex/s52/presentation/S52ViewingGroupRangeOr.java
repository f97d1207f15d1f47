/*
 * Extends a range group with one extra accepted code. Group 26 matches 33020 to 33060, and also
 * 31080. When restoring, the source must be the same class.
 */
package dk.sybemex.s52.presentation;

public class S52ViewingGroupRangeOr extends S52ViewingGroupRange {

	int orVal;
	
	public S52ViewingGroupRangeOr(int id, String n, int scale, MODE mode,
			int r1, int r2, int or) {
		super(id, n, scale, mode, r1, r2);
		orVal = or;
	}

	@Override
	public boolean includes(int grpVal) {
		boolean res = super.includes(grpVal);
		if (res) return res;
		return grpVal == orVal;
	}

	@Override
	protected void restoreValuesFrom(S52ViewingGroup vg) {
		super.restoreValuesFrom(vg);
		orVal = ((S52ViewingGroupRangeOr)vg).orVal;
	}

}

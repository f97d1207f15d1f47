/*
 * Adds a second inclusive range, r12 to r22, to a single-range viewing group, so a group value
 * matches when it lies in either range.
 */
package dk.sybemex.s52.presentation;

public class S52ViewingGroupRanges extends S52ViewingGroupRange {
    int r12;
    int r22;

    public S52ViewingGroupRanges(int id, String n, int scale, MODE mode, int r1, int r2, int r12, int r22) {
        super(id, n, scale, mode, r1, r2);
        this.r12 = r12;
        this.r22 = r22;
    }

    @Override
    public boolean includes(int grpVal) {
        boolean res = super.includes(grpVal);
        if (res)
            return res;
        return grpVal >= r12 && grpVal <= r22;
    }

    @Override
    protected void restoreValuesFrom(S52ViewingGroup vg) {
        super.restoreValuesFrom(vg);
        // The casts require the source to be an S52ViewingGroupRanges; any other subclass throws
        // ClassCastException.
        r12 = ((S52ViewingGroupRanges) vg).r12;
        r22 = ((S52ViewingGroupRanges) vg).r22;
    }
}

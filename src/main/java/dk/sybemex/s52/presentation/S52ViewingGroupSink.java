package dk.sybemex.s52.presentation;

// will be used as sink in the viewing group hierarchy
public class S52ViewingGroupSink extends S52ViewingGroup {
    public S52ViewingGroupSink(int id, String n, int scale, MODE mode) {
        super(id, n, scale, mode, 1);
    }

    @Override
    public boolean includes(int grpVal) {
        return grpVal > 0;
    }
}

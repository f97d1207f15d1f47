package dk.sybemex.iso8211;

/**
 * Class meant to be used for parameters intended as return parameters.
 * I.e. making it possible for a function to modify an int argument.
 */
public class MutableInt {
    /**
     * Public and unsynchronized; the callee writes it and the caller reads it after the call
     * returns.
     */
    public int value;

    public MutableInt(int newval) {
        value = newval;
    }

    public MutableInt() {
    }
}

/*
 * Holds a double in a public field, so a method given this object can change the value its caller
 * sees.
 */
package dk.sybemex.s57;

public class MutableDouble {

    public double value;

    public MutableDouble() {
    }

    public MutableDouble(double newval) {
        this.value = newval;
    }

}

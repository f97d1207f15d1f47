/*
 * String field value. The numeric setters store their decimal text, so 3.0 becomes "3.0".
 */
package dk.sybemex.s57;

public class OGRStringField extends OGRField {
    String value;

    OGRStringField(String val) {
        value = val;
    }

    @Override
    public void setValue(String val) {
        value = val;
    }

    @Override
    public void setValue(int val) {
        value = val + "";
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public void setValue(double val) {
        value = val + "";
    }

    /**
     * Text that is not a whole number, such as "12.5", prints a stack trace and yields 0 rather
     * than throwing.
     */
    @Override
    public int asInt() {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String asString() {
        return value + "";
    }

    /**
     * Uses the same fallback: "abc" gives 0, while "12.5" gives 12.5.
     */
    @Override
    public float asDouble() {
        float result = 0;
        try {
            result = Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

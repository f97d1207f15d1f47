/*
 * Integer field value. Every setter converts its input into the stored int, and text goes through
 * Integer.parseInt.
 */
package dk.sybemex.s57;

public class OGRIntField extends OGRField {
	int value;

	public OGRIntField(int value) {
		this.value = value;
	}

	@Override
	public void setValue(String val) {
		value = Integer.parseInt(val);
	}

	@Override
	public void setValue(int val) {
		value = val;		
	}

	@Override
	public String toString() {
		return value+"";
	}

	/**
	 * The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
	 */
	@Override
	public void setValue(double val) {
		value = (int) val;
	}

	@Override
	public int asInt() {
		return value;
	}

	@Override
	public String asString() {
		return ""+value;
	}

	@Override
	public float asDouble() {
		return value;
	}
}

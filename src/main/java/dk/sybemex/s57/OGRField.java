/*
 * Abstract field value that can be set from text, int or double and read back in each form.
 */
package dk.sybemex.s57;

public abstract class OGRField {
	public abstract void setValue(String val);
	public abstract void setValue(int val);
	public abstract void setValue(double val);
	
	public abstract String asString();
	public abstract int asInt();
	public abstract float asDouble();
	
}

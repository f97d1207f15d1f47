/*
 * A real-valued field held as a nullable Double, which stays null until a setValue call. While
 * unset, asInt returns 0, asString returns "" and asDouble returns 0, but toString yields "null".
 */
package dk.sybemex.s57;

public class OGRDoubleField extends OGRField {

	Double value = null;
	
	OGRDoubleField() {
		
	}
	
	public void setValue(String val) {
		// Double.parseDouble throws NumberFormatException on non-numeric text.
		// OGRFeature.SetField(int, String) logs that and rethrows it.
		value = Double.parseDouble(val);
	}

	public void setValue(int val) {
		value = (double)val;		
	}

	public String toString() {
		return "" + value;
	}

	
	public void setValue(double val) {
		this.value = val;		
	}
	@Override
	public int asInt() {
		if(value==null) return 0;
		// intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
		return value.intValue();
	}

	@Override
	public String asString() {
		if(value==null) return "";
		return ""+value;
	}

	@Override
	public float asDouble() {
		if(value==null) return 0;
		// Narrows to float even though the method is named asDouble.
		return value.floatValue();
	}
}

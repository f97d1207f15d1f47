package dk.sybemex.s57;

public class S57Attribute {
    int Code;
    String Attribute;
    String Acronym;
    char Attributetype; //Attributetype E = Enumerated L = List F = Float I= Integer S = String
    char Class;

	/**
	 * values needs at least five entries. The type and class keep only their first character.
	 */
	public S57Attribute(String[] values) {
		Code = Integer.parseInt(values[0]);
		Attribute = values[1];
		Acronym = values[2];
		Attributetype = values[3].charAt(0);
		Class = values[4].charAt(0);
	}
}

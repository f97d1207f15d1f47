package dk.sybemex.s57;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * One comma-separated line of the S-57 object class table.
 * 
 * int Code
 * String ObjectClass
 * String Acronym
 * String Attribute_A
 * String Attribute_B
 * String Attribute_C
 * String Class
 * String Primitives (optional)
 * 
 */
public class S57Class {
	
	private static final Logger log = Logger.getLogger(S57Class.class.getName());

    int code;
    String objectClass;
    String acronym;
    String attribute_A;
    String attribute_B;
    String attribute_C;
    String clazz;
    String primitives;
    
	public S57Class(String line) {
		// 27,Coal Berth,COALBR,65,,,C - this line has nothing embedded in ",,",
		// presumably meaning Attribute B and C are empty
		String[] parts = null;
		if (line.contains("\"")) {
			// The object class name is quoted because it contains commas;
			// take it out with a regex and split the rest after the closing quote.
			parts = new String[7];
			parts[0] = line.split(",")[0];
			// The greedy group runs to the last quote-comma, so the whole quoted name is captured.
			Pattern pattern = Pattern.compile(",\"(.*)\",");
			Matcher matcher = pattern.matcher(line);
			// If no quoted section follows a comma, group(1) throws IllegalStateException.
			matcher.find();
			parts[1] = matcher.group(1);
			// Copies exactly five fields after the closing quote into parts[2..6]. Fewer than five
			// throws, and a primitives field is never read on this path.
			System.arraycopy(line.substring(line.indexOf("\",") + 2).split(","),
			                 0, parts, 2, 5);
		} else {
			// split drops trailing empty fields, so a line ending in an empty class value leaves
			// parts too short and parts[6] throws.
			parts = line.split(",");
		}
		code = Integer.parseInt(parts[0]);
		objectClass = parts[1];
		acronym = parts[2];
		attribute_A = parts[3];
		attribute_B = parts[4];
		attribute_C = parts[5];
		clazz = parts[6];
		// primitives stays null when the line has no eighth field.
		if (parts.length > 7) {
			primitives = parts[7];
		}
	}

}

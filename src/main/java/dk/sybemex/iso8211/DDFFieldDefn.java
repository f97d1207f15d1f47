/*
 * Turns one DDR field description into a tag, a repeat flag and an ordered list of subfield
 * definitions. It also precomputes fixedWidth so that DDFField can jump straight to a repeat
 * group. expandFormats unrolls the format controls so that the i-th subfield name pairs with the
 * i-th single format.
 */
package dk.sybemex.iso8211;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A field definition from the DDR: the tag, the subfield names of the array descriptor (a leading
 * '*' marks a repeating subfield group) and their format controls.
 */
public class DDFFieldDefn {

    private final String tag;
    private boolean repeating;
    private final List<DDFSubfieldDefn> subfields = new ArrayList<DDFSubfieldDefn>();
    /** Bytes of one subfield group when every subfield has a fixed width, else 0. */
    int fixedWidth;

    /**
     * @param desc the field description: field controls, then name, array descriptor and format
     *             controls separated by unit terminators.
     */
    DDFFieldDefn(String tag, byte[] desc, int controlLength) throws FormatException {
        this.tag = tag;
        String s = new String(desc, StandardCharsets.ISO_8859_1);
        // Skipping controlLength characters drops the field controls; parts[0] is then the name,
        // parts[1] the array descriptor and parts[2] the format controls, and absent parts read as
        // "".
        String[] parts = s.substring(Math.min(controlLength, s.length())).split("[\u001e\u001f]", -1);
        String array = parts.length > 1 ? parts[1] : "";
        String formats = parts.length > 2 ? parts[2] : "";
        boolean rep = array.startsWith("*");
        if (rep) {
            array = array.substring(1);
        }
        // This check runs before repeating is set, so an elementary field keeps repeating false,
        // no subfields and fixedWidth 0, even if its descriptor starts with '*'.
        if (array.isEmpty() || s.startsWith("0")) {
            return; // elementary field (data structure code 0), no subfields
        }
        repeating = rep;
        String[] names = array.split("!");
        List<String> fmts = expandFormats(formats);
        // More formats than names are tolerated; the extra formats are ignored.
        if (fmts.size() < names.length) {
            throw new FormatException("field " + tag + " has " + names.length + " subfields but formats " + formats);
        }
        for (int i = 0; i < names.length; i++) {
            DDFSubfieldDefn sd = new DDFSubfieldDefn(names[i], fmts.get(i));
            subfields.add(sd);
            // Once any subfield is terminator-delimited (width 0), the sum sticks at -1: A(2),I(5)
            // gives 2 then 7, while A(2),A gives 2 then -1, which the line below turns into 0.
            fixedWidth = fixedWidth < 0 || sd.getWidth() == 0 ? -1 : fixedWidth + sd.getWidth();
        }
        fixedWidth = Math.max(fixedWidth, 0);
    }

    /** Splits "(A(2),3A,2(I,R))" into single formats, repeat counts expanded. */
    static List<String> expandFormats(String f) {
        f = f.trim();
        if (f.startsWith("(") && f.endsWith(")")) {
            f = f.substring(1, f.length() - 1);
        }
        List<String> out = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        // The pass runs one character past the end and reads a ',' there, so the last item is
        // flushed like the others.
        for (int i = 0; i <= f.length(); i++) {
            char c = i < f.length() ? f.charAt(i) : ',';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String item = f.substring(start, i).trim();
                start = i + 1;
                int d = 0;
                // Leading digits are the repeat count: "3A" adds A three times, "2(I,R)" adds
                // I,R,I,R, and a count of 0 adds nothing.
                while (d < item.length() && Character.isDigit(item.charAt(d))) {
                    d++;
                }
                String body = item.substring(d).trim();
                // Items with no body, such as one left by a trailing comma, add nothing.
                if (body.isEmpty()) {
                    continue;
                }
                List<String> one = body.startsWith("(") ? expandFormats(body) : Collections.singletonList(body);
                for (int n = d > 0 ? Integer.parseInt(item.substring(0, d)) : 1; n > 0; n--) {
                    out.addAll(one);
                }
            }
        }
        return out;
    }

    public String getName() {
        return tag;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public int getSubfieldCount() {
        return subfields.size();
    }

    public DDFSubfieldDefn getSubfield(int i) {
        return subfields.get(i);
    }

    public DDFSubfieldDefn findSubfieldDefn(String name) {
        int i = indexOf(name);
        return i < 0 ? null : subfields.get(i);
    }

    /**
     * Returns the first subfield with this name, or -1; DDFField passes -1 on to locate, which
     * then reports the value as absent.
     */
    int indexOf(String name) {
        for (int i = 0; i < subfields.size(); i++) {
            if (subfields.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}

package dk.sybemex.iso8211;

import java.nio.charset.StandardCharsets;

/**
 * One subfield of a field definition: its name and format control, e.g. A(3), I, R(4), b12, B(40).
 * A, I and R are text; bXn is a little-endian binary integer of n bytes (X = 1 unsigned, 2 signed);
 * B(n) is a bit string of n bits.
 */
public class DDFSubfieldDefn {

    private final String name;
    private final char format;
    /** Width in bytes, 0 when the value is terminated by a unit or field terminator. */
    private final int width;
    /** The X of a bXn format: 1 unsigned, otherwise signed. */
    private final int binaryKind;

    DDFSubfieldDefn(String name, String formatControl) throws FormatException {
        this.name = name;
        try {
            format = formatControl.charAt(0);
            if (format == 'b') {
                binaryKind = formatControl.charAt(1) - '0';
                width = Integer.parseInt(formatControl.substring(2));
            } else {
                binaryKind = 0;
                int p = formatControl.indexOf('(');
                int w = p < 0 ? 0 : Integer.parseInt(formatControl.substring(p + 1, formatControl.indexOf(')')).trim());
                width = format == 'B' ? w / 8 : w;
            }
        } catch (RuntimeException e) {
            throw new FormatException("bad format control '" + formatControl + "' for subfield " + name);
        }
    }

    public String getName() {
        return name;
    }

    public char getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Length of the value starting at data[off]; consumed gets the bytes to skip to the next
     * value (the terminator included). A field ending in a two byte terminator (0x1e or 0x1f then
     * 0x00, S-57 lexical level 2) holds two byte characters and two byte terminators.
     */
    int getDataLength(byte[] data, int off, MutableInt consumed) {
        int max = data.length - off;
        if (width > 0) {
            consumed.value = Math.min(width, max);
            return consumed.value;
        }
        int n = data.length;
        boolean wide = n > 1 && data[n - 1] == 0 && (data[n - 2] == DDFModule.UT || data[n - 2] == DDFModule.FT);
        int step = wide ? 2 : 1;
        int len = 0;
        while (len < max && !((data[off + len] == DDFModule.UT || data[off + len] == DDFModule.FT)
                && (!wide || (len + 1 < max && data[off + len + 1] == 0)))) {
            len += step;
        }
        len = Math.min(len, max);
        consumed.value = Math.min(len + step, max);
        return len;
    }

    /** Numeric value of the bytes of one value: binary integers decoded, text parsed (0 if not a number). */
    double getValue(byte[] b) {
        if (format == 'b' || format == 'B') {
            long v = 0;
            for (int i = 0; i < b.length; i++) {
                v = (v << 8) | (b[format == 'B' ? i : b.length - 1 - i] & 0xff);
            }
            int shift = 64 - 8 * b.length;
            return binaryKind == 1 || shift <= 0 ? v : (v << shift) >> shift;
        }
        try {
            return Double.parseDouble(new String(b, StandardCharsets.ISO_8859_1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

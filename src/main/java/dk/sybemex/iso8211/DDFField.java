package dk.sybemex.iso8211;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One field of a data record: its definition and its bytes (field terminator included).
 */
public class DDFField {

    private final DDFFieldDefn defn;
    private byte[] data;

    public DDFField(DDFFieldDefn defn, byte[] data) {
        this.defn = defn;
        this.data = data;
    }

    public DDFFieldDefn getFieldDefn() {
        return defn;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** Number of subfield groups; 1 for a field that does not repeat. */
    public int getRepeatCount() {
        if (!defn.isRepeating()) {
            return 1;
        }
        int n = data.length;
        // the field terminator, one or two bytes, is not part of a group
        int end = n > 1 && data[n - 1] == 0 && data[n - 2] == DDFModule.FT ? n - 2
                : n > 0 && data[n - 1] == DDFModule.FT ? n - 1 : n;
        if (defn.fixedWidth > 0) {
            return end / defn.fixedWidth;
        }
        MutableInt used = new MutableInt();
        int count = 0;
        for (int pos = 0; pos < end; count++) {
            for (int i = 0; i < defn.getSubfieldCount(); i++) {
                defn.getSubfield(i).getDataLength(data, pos, used);
                pos += used.value;
            }
        }
        return count;
    }

    /** Offset of a value in data and its length in len; -1 if the field has no such value. */
    private int locate(int sub, int repeat, MutableInt len) {
        if (sub < 0 || repeat < 0 || repeat >= getRepeatCount()) {
            return -1;
        }
        int pos = 0;
        int r = 0;
        if (defn.fixedWidth > 0) { // jump straight to the group
            pos = repeat * defn.fixedWidth;
            r = repeat;
        }
        MutableInt used = new MutableInt();
        for (; pos < data.length; r++) {
            for (int i = 0; i < defn.getSubfieldCount(); i++) {
                len.value = defn.getSubfield(i).getDataLength(data, pos, used);
                if (r == repeat && i == sub) {
                    return pos;
                }
                pos += used.value;
            }
        }
        return -1;
    }

    /** Raw bytes of a value, terminator dropped; null if absent. */
    public byte[] getSubfieldBytes(String subfield, int subfieldIndex) {
        MutableInt len = new MutableInt();
        int off = locate(defn.indexOf(subfield), subfieldIndex, len);
        return off < 0 ? null : Arrays.copyOfRange(data, off, off + len.value);
    }

    public String getStringSubfield(String subfield, int subfieldIndex) {
        byte[] b = getSubfieldBytes(subfield, subfieldIndex);
        return b == null ? null : new String(b, StandardCharsets.ISO_8859_1);
    }

    public int getIntSubfield(String subfield, int subfieldIndex) {
        return (int) (long) getFloatSubfield(subfield, subfieldIndex);
    }

    public double getFloatSubfield(String subfield, int subfieldIndex) {
        byte[] b = getSubfieldBytes(subfield, subfieldIndex);
        return b == null ? 0 : defn.findSubfieldDefn(subfield).getValue(b);
    }
}

/*
 * Keeps a record's fields in file order and answers typed subfield queries. It finds the n-th
 * field with a tag and delegates to DDFField; a missing field yields null or 0 instead of an
 * exception.
 */
package dk.sybemex.iso8211;

import java.util.ArrayList;
import java.util.List;

/**
 * A data record of an ISO8211 file: its fields in file order.
 */
public class DDFRecord {

    private final DDFModule module;
    private final List<DDFField> fields = new ArrayList<DDFField>();

    DDFRecord(DDFModule module) {
        this.module = module;
    }

    public DDFModule getModule() {
        return module;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public DDFField getField(int i) {
        return fields.get(i);
    }

    /** The index-th field with this tag; null if none. */
    public DDFField findField(String tag, int index) {
        for (DDFField f : fields) {
            // && makes index count down only on matching tags, so index 1 returns the second field
            // with that tag.
            if (f.getFieldDefn().getName().equals(tag) && index-- == 0) {
                return f;
            }
        }
        return null;
    }

    public String getStringSubfield(String field, int fieldIndex, String subfield, int subfieldIndex) {
        DDFField f = findField(field, fieldIndex);
        return f == null ? null : f.getStringSubfield(subfield, subfieldIndex);
    }

    public int getIntSubfield(String field, int fieldIndex, String subfield, int subfieldIndex) {
        DDFField f = findField(field, fieldIndex);
        return f == null ? 0 : f.getIntSubfield(subfield, subfieldIndex);
    }

    public double getFloatSubfield(String field, int fieldIndex, String subfield, int subfieldIndex) {
        DDFField f = findField(field, fieldIndex);
        return f == null ? 0 : f.getFloatSubfield(subfield, subfieldIndex);
    }

    /** Copy with copies of the fields' bytes. */
    public DDFRecord copy() {
        // The copy shares the module and field definitions; only the byte arrays are cloned.
        DDFRecord r = new DDFRecord(module);
        for (DDFField f : fields) {
            r.addField(new DDFField(f.getFieldDefn(), f.getData().clone()));
        }
        return r;
    }

    public void addField(DDFField f) {
        fields.add(f);
    }

    public void deleteField(DDFField f) {
        // Removes the first element equal to f; the shown DDFField does not override equals, so
        // this matches by identity.
        fields.remove(f);
    }
}

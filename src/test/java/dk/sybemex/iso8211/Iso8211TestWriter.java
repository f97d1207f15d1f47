package dk.sybemex.iso8211;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes small ISO 8211 files for tests: a DDR with the defined fields, then the data records.
 * <pre>
 * new Iso8211TestWriter().field("0001", "", "(b12)").field("CATD", "RCNM!RCID!FILE", "(A(2),I(10),A)")
 *     .record(new Object[] {"0001", 1}, new Object[] {"CATD", "CD", 1, "A.000"}).write(file);
 * </pre>
 * Values follow the subfield formats: A/I/R text (padded to a fixed width, else ended by a unit
 * terminator), bXn a Number of n little-endian bytes, byte[] written as is (B(n), two byte text).
 * A field with an empty array descriptor has one value; a repeating field ('*') takes whole groups.
 */
public class Iso8211TestWriter {
    private final List<String[]> fields = new ArrayList<String[]>();
    private final List<byte[]> records = new ArrayList<byte[]>();

    public Iso8211TestWriter field(String tag, String arrayDescriptor, String formatControls) {
        fields.add(new String[] {tag, arrayDescriptor, formatControls});
        return this;
    }

    /** @param fieldValues per field: the tag, then its values */
    public Iso8211TestWriter record(Object[]... fieldValues) {
        List<String> tags = new ArrayList<String>();
        List<byte[]> data = new ArrayList<byte[]>();
        for (Object[] fv : fieldValues) {
            String[] f = null;
            for (String[] d : fields) {
                f = d[0].equals(fv[0]) ? d : f;
            }
            List<String> formats = new ArrayList<String>();
            for (String item : f[2].substring(1, f[2].length() - 1).split(",")) {
                int d = 0;
                while (Character.isDigit(item.charAt(d))) {
                    d++;
                }
                for (int n = d == 0 ? 1 : Integer.parseInt(item.substring(0, d)); n > 0; n--) {
                    formats.add(item.substring(d));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 1; i < fv.length; i++) {
                out.writeBytes(value(formats.get((i - 1) % formats.size()), fv[i]));
            }
            out.write(0x1e);
            tags.add(f[0]);
            data.add(out.toByteArray());
        }
        records.add(record(false, tags, data));
        return this;
    }

    private static byte[] value(String format, Object v) {
        if (v instanceof byte[]) {
            return (byte[]) v;
        }
        if (format.charAt(0) == 'b') {
            byte[] b = new byte[Integer.parseInt(format.substring(2))];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) (((Number) v).longValue() >> (8 * i));
            }
            return b;
        }
        String s = String.valueOf(v);
        int p = format.indexOf('(');
        return text(p < 0 ? s + "\u001f" : String.format("%-" + format.substring(p + 1, format.length() - 1) + "s", s));
    }

    private static byte[] record(boolean ddr, List<String> tags, List<byte[]> data) {
        ByteArrayOutputStream dir = new ByteArrayOutputStream();
        ByteArrayOutputStream area = new ByteArrayOutputStream();
        for (int i = 0; i < tags.size(); i++) {
            dir.writeBytes(text(String.format("%s%05d%05d", tags.get(i), data.get(i).length, area.size())));
            area.writeBytes(data.get(i));
        }
        dir.write(0x1e);
        int start = 24 + dir.size();
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        rec.writeBytes(text(String.format("%05d%s%05d%s5504", start + area.size(), ddr ? "3LE1 09" : " D     ", start,
                ddr ? " ! " : "   ")));
        rec.writeBytes(dir.toByteArray());
        rec.writeBytes(area.toByteArray());
        return rec.toByteArray();
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    public void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            List<String> tags = new ArrayList<String>();
            List<byte[]> data = new ArrayList<byte[]>();
            for (String[] f : fields) {
                String controls = f[1].isEmpty() ? "0000" : f[1].startsWith("*") ? "2600" : "1600";
                tags.add(f[0]);
                data.add(text(controls + ";&   " + f[0] + "\u001f" + f[1] + "\u001f" + f[2] + "\u001e"));
            }
            out.write(record(true, tags, data));
            for (byte[] r : records) {
                out.write(r);
            }
        }
    }
}

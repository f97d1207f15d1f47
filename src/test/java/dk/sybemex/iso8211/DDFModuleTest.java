/*
 * Reads ISO 8211 files that are built on the fly in a temporary folder. catalog() writes a DDR
 * with five field definitions and two data records. The tests open that file and read the records
 * in order, taking subfields by field tag, occurrence, subfield name and repeat index, and then
 * rewind. They also parse a hand-built field body of two-byte text, refuse a file that is not ISO
 * 8211, and get null for a record that is cut short.
 */
package dk.sybemex.iso8211;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DDFModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The writer copies a byte[] unchanged, so the bytes read back from NAM1 can be compared with
     * this same array.
     */
    private static final byte[] NAME = {1, 2, 3, 4, 5};

    /** A CATALOG.031: a BIN cell entry, then a text entry with a repeating and a binary field. */
    private File catalog() throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so each test calls catalog()
        // at most once.
        File f = tmp.newFile("CATALOG.031");
        // For the writer, "b12" is a 2-byte little-endian number and "2b24" is two 4-byte numbers.
        // "3A" expands to three variable text subfields, so CATD's twelve values line up with its
        // twelve names.
        new Iso8211TestWriter().field("0001", "", "(b12)")
                .field("CATD", "RCNM!RCID!FILE!LFIL!VOLM!IMPL!SLAT!WLON!NLAT!ELON!CRCS!COMT", "(A(2),I(10),3A,A(3),4R,2A)")
                .field("CATX", "RCNM!RCID!NAM1!COMT", "(A(2),I(10),B(40),A)")
                .field("SG2D", "*YCOO!XCOO", "(2b24)")
                .field("ATTF", "*ATTL!ATVL", "(b12,A)")
                .record(new Object[] {"0001", 1},
                        new Object[] {"CATD", "CD", 1, "DK3TEST.000", "", "V01X01", "BIN", 55.5, 8.25, 56.75, 9.5, "", "cell"})
                .record(new Object[] {"0001", 2},
                        new Object[] {"CATD", "CD", 2, "README.TXT", "", "V01X01", "TXT", "", "", "", "", "", ""},
                        new Object[] {"CATX", "CX", 3, NAME, "x"},
                        new Object[] {"SG2D", -555000000, 82500000, 1, -2},
                        new Object[] {"ATTF", 30, "x", 116, "Name"})
                .write(f);
        return f;
    }

    @Test
    public void readsCatalogRecordByRecord() throws Exception {
        DDFModule m = new DDFModule();
        m.open(catalog().getPath());
        // Definitions come from the DDR, so they are available once open returns. After A(2),
        // I(10) and the three A's comes A(3), which is IMPL, giving a width of 3.
        assertEquals(3, m.findFieldDefn("CATD").findSubfieldDefn("IMPL").getWidth());
        DDFRecord r = m.readRecord();
        // The first record holds only 0001 and CATD.
        assertEquals(2, r.getFieldCount());
        assertEquals("BIN", r.getStringSubfield("CATD", 0, "IMPL", 0));
        assertEquals("DK3TEST.000", r.getStringSubfield("CATD", 0, "FILE", 0));
        // CRCS was written as an empty value followed by a unit terminator.
        assertEquals("", r.getStringSubfield("CATD", 0, "CRCS", 0));
        assertEquals("cell", r.getStringSubfield("CATD", 0, "COMT", 0));
        assertEquals(1, r.getIntSubfield("CATD", 0, "RCID", 0));
        double[] extent = {r.getFloatSubfield("CATD", 0, "SLAT", 0), r.getFloatSubfield("CATD", 0, "WLON", 0),
                r.getFloatSubfield("CATD", 0, "NLAT", 0), r.getFloatSubfield("CATD", 0, "ELON", 0)};
        // The R values were written as decimal text, so they parse back exactly and the delta can
        // be 0.
        assertArrayEquals(new double[] {55.5, 8.25, 56.75, 9.5}, extent, 0);

        r = m.readRecord();
        assertEquals("TXT", r.getStringSubfield("CATD", 0, "IMPL", 0));
        // There is only one CATD in the record, so occurrence 1 does not exist.
        assertNull(r.findField("CATD", 1));
        assertArrayEquals(NAME, r.findField("CATX", 0).getSubfieldBytes("NAM1", 0));
        assertEquals("x", r.getStringSubfield("CATX", 0, "COMT", 0));
        DDFField sg2d = r.findField("SG2D", 0);
        // Four values over two subfields make two repeats.
        assertEquals(2, sg2d.getRepeatCount());
        // The negative value comes back intact, so the b24 subfield is read as a signed 4-byte
        // integer.
        assertEquals(-555000000, sg2d.getIntSubfield("YCOO", 0));
        assertEquals(-2, sg2d.getIntSubfield("XCOO", 1));
        DDFField attf = r.findField("ATTF", 0);
        assertEquals(2, attf.getRepeatCount());
        assertEquals(30, attf.getIntSubfield("ATTL", 0)); // 30 is the field terminator byte
        assertEquals("Name", attf.getStringSubfield("ATVL", 1));
        // A repeat index past the repeat count gives null instead of throwing.
        assertNull(attf.getStringSubfield("ATVL", 2));

        assertNull(m.readRecord());
        // After the end has been reached, rewind goes back to the first data record (RCID 1).
        m.rewind();
        assertEquals(1, m.readRecord().getIntSubfield("CATD", 0, "RCID", 0));
        m.close();
    }

    /** S-57 lexical level 2: two byte text, unit and field terminators followed by 0x00. */
    @Test
    public void readsTwoByteText() throws Exception {
        DDFModule m = new DDFModule();
        m.open(catalog().getPath());
        // ATTL 116 is [116,0]. ATVL is 'x',0,0x1e,0x04, ended by the pair 0x1f,0. The 0x1e,0x04
        // pair is not a terminator, because its second byte is not 0. Then come ATTL 30 as [30,0],
        // an empty ATVL (0x1f,0) and the field terminator pair 0x1e,0.
        DDFField f = new DDFField(m.findFieldDefn("ATTF"),
                new byte[] {116, 0, 'x', 0, 0x1e, 0x04, 0x1f, 0, 30, 0, 0x1f, 0, 0x1e, 0});
        assertEquals(2, f.getRepeatCount());
        // The returned bytes stop before the 0x1f,0 terminator pair.
        assertArrayEquals(new byte[] {'x', 0, 0x1e, 0x04}, f.getSubfieldBytes("ATVL", 0));
        assertEquals(30, f.getIntSubfield("ATTL", 1));
        m.close();
    }

    @Test
    public void rejectsFileThatIsNotIso8211() throws Exception {
        File f = tmp.newFile("notes.txt");
        Files.writeString(f.toPath(), "This is a text file, not an ISO 8211 file.\n");
        DDFModule m = new DDFModule();
        assertThrows(FormatException.class, () -> m.open(f.getPath()));
        // close must also work after a failed open.
        m.close();
    }

    @Test
    public void recordCutShortGivesNull() throws Exception {
        byte[] b = Files.readAllBytes(catalog().toPath());
        File f = tmp.newFile("CUT.031");
        // Dropping the last 10 bytes shortens only the second record, so the first record still
        // reads in full.
        Files.write(f.toPath(), Arrays.copyOf(b, b.length - 10));
        DDFModule m = new DDFModule();
        m.open(f.getPath());
        assertNotNull(m.readRecord());
        // The cut record's data is shorter than its leader declares.
        assertNull(m.readRecord());
        m.close();
    }
}

/*
 * Reads an ISO8211 file record by record through an InputReader. open parses the DDR into
 * DDFFieldDefn objects and remembers where the data records begin. Each readRecord call then
 * parses the next record into a DDFRecord whose fields point at those definitions. readFields does
 * the leader and directory parsing for both kinds of record. open must succeed before readRecord
 * or rewind, since both use the reader it creates.
 */
package dk.sybemex.iso8211;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An ISO8211 file opened for reading: the field definitions of its DDR (data descriptive record),
 * then its data records one after the other.
 */
public class DDFModule {
    private static final Logger log = Logger.getLogger(DDFModule.class.getName());

    static final int LEADER_SIZE = 24;
    static final byte UT = 0x1f; // unit terminator
    static final byte FT = 0x1e; // field terminator

    private InputReader reader;
    private long firstRecordOffset;
    private final List<DDFFieldDefn> fieldDefns = new ArrayList<DDFFieldDefn>();

    public DDFModule() {
    }

    /** Opens the file and reads the DDR. */
    public void open(String fileName) throws IOException, FormatException {
        // Reopening releases the earlier file and drops its definitions.
        close();
        fieldDefns.clear();
        reader = new FileInputReader(fileName);
        List<String> tags = new ArrayList<String>();
        List<byte[]> data = new ArrayList<byte[]>();
        byte[] leader = readFields(tags, data, true);
        if (leader == null) {
            throw new FormatException(fileName + " is empty");
        }
        // Leader characters 10-11 give the field control length, which each definition skips
        // before the field name.
        int controlLength = number(leader, 10, 2);
        for (int i = 0; i < tags.size(); i++) {
            fieldDefns.add(new DDFFieldDefn(tags.get(i), data.get(i), controlLength));
        }
        // The pointer now sits just past the DDR, which is where rewind returns.
        firstRecordOffset = reader.getFilePointer();
    }

    /**
     * Reads one record (leader, directory, field area) into tags and field bytes.
     *
     * @return the leader, null at the end of the file
     */
    private byte[] readFields(List<String> tags, List<byte[]> data, boolean ddr) throws IOException, FormatException {
        // Zero bytes left is the end-of-file signal; a leader cut short instead makes readBytes
        // throw EOFException.
        if (reader.available() == 0) {
            return null;
        }
        byte[] leader = reader.readBytes(LEADER_SIZE, false);
        int length = number(leader, 0, 5);
        int fieldStart = number(leader, 12, 5);
        // Leader character 6 is 'L' only for the DDR, so a DDR without it, or a data record with
        // it, is refused; so is a base address past the record length or inside the leader.
        if ((leader[6] == 'L') != ddr || length < fieldStart || fieldStart < LEADER_SIZE) {
            throw new FormatException("bad record leader '" + new String(leader, StandardCharsets.ISO_8859_1) + "'");
        }
        // The entry map in leader characters 20-23 gives the widths of the directory's length,
        // position and tag parts; character 22 is not read.
        int sizeLen = number(leader, 20, 1);
        int sizePos = number(leader, 21, 1);
        int sizeTag = number(leader, 23, 1);
        // The whole record is kept in one array, so directory offsets index rec directly.
        byte[] rec = Arrays.copyOf(leader, length);
        System.arraycopy(reader.readBytes(length - LEADER_SIZE, false), 0, rec, LEADER_SIZE, length - LEADER_SIZE);
        int entry = sizeTag + sizeLen + sizePos;
        // The directory ends with a field terminator at fieldStart - 1, which this bound excludes:
        // with 11-byte entries and fieldStart 47, entries start at 24 and 35, and the loop stops
        // at 46.
        for (int p = LEADER_SIZE; p + entry < fieldStart; p += entry) {
            String tag = new String(rec, p, sizeTag, StandardCharsets.ISO_8859_1);
            int len = number(rec, p + sizeTag, sizeLen);
            // Positions are relative to the base address; the copied bytes keep the field
            // terminator.
            int pos = fieldStart + number(rec, p + sizeTag + sizeLen, sizePos);
            if (pos + len > length) {
                throw new FormatException("field " + tag + " lies beyond its record");
            }
            tags.add(tag);
            data.add(Arrays.copyOfRange(rec, pos, pos + len));
        }
        return leader;
    }

    /** Decimal number of a leader or directory entry. */
    private static int number(byte[] b, int off, int len) throws InvalidCharException {
        int v = 0;
        // Only ASCII digits are accepted, so a space-padded number throws; "00241" gives 241.
        for (int i = off; i < off + len; i++) {
            if (b[i] < '0' || b[i] > '9') {
                throw new InvalidCharException("not a digit in '" + new String(b, off, len, StandardCharsets.ISO_8859_1) + "'",
                        (char) (b[i] & 0xff));
            }
            v = v * 10 + b[i] - '0';
        }
        return v;
    }

    /** The next data record; null at the end of the file or when the record is broken (logged). */
    public DDFRecord readRecord() {
        List<String> tags = new ArrayList<String>();
        List<byte[]> data = new ArrayList<byte[]>();
        try {
            // ddr false makes a leader marked 'L' an error instead of data.
            if (readFields(tags, data, false) == null) {
                return null;
            }
            DDFRecord rec = new DDFRecord(this);
            for (int i = 0; i < tags.size(); i++) {
                DDFFieldDefn defn = findFieldDefn(tags.get(i));
                // A tag missing from the DDR aborts the whole record, which then reads as null,
                // just like the end of the file.
                if (defn == null) {
                    throw new FormatException("field " + tags.get(i) + " is not defined in the DDR");
                }
                rec.addField(new DDFField(defn, data.get(i)));
            }
            return rec;
        } catch (IOException | FormatException e) {
            log.error("Cannot read a record of " + reader.getName(), e);
            return null;
        }
    }

    /** Back to the first data record. */
    public void rewind() {
        try {
            // Needs a reader from open; after close, reader is null here.
            reader.seek(firstRecordOffset);
        } catch (IOException e) {
            log.error("Cannot rewind " + reader.getName(), e);
        }
    }

    public void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                log.warn("Cannot close " + reader.getName(), e);
            }
            // Clearing reader makes a second close a no-op.
            reader = null;
        }
    }

    /** The field definition with this tag; null if none. */
    public DDFFieldDefn findFieldDefn(String tag) {
        // Linear search; the first definition with a matching tag wins.
        for (DDFFieldDefn d : fieldDefns) {
            if (d.getName().equals(tag)) {
                return d;
            }
        }
        return null;
    }

    public int getFieldDefnCount() {
        return fieldDefns.size();
    }

    public DDFFieldDefn getFieldDefn(int i) {
        return fieldDefns.get(i);
    }
}

/*
 * Adapts a read-only RandomAccessFile to InputReader. Every position query and move goes straight
 * to the file pointer, and DDFModule's rewind and end-of-file test rely on this.
 */
package dk.sybemex.iso8211;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * InputReader reading a file through a RandomAccessFile.
 */
public class FileInputReader implements InputReader {

    private final String name;
    private final RandomAccessFile file;

    public FileInputReader(String fileName) throws IOException {
        name = fileName;
        file = new RandomAccessFile(fileName, "r");
    }

    public String getName() {
        return name;
    }

    public long skipBytes(long n) throws IOException {
        // Clamps to the file end and returns the distance moved: at position 90 of 100,
        // skipBytes(20) seeks to 100 and returns 10.
        long pos = file.getFilePointer();
        long to = Math.min(pos + n, file.length());
        file.seek(to);
        return to - pos;
    }

    public long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    public long length() throws IOException {
        return file.length();
    }

    public long available() throws IOException {
        // DDFModule treats 0 here as the end of the file.
        return file.length() - file.getFilePointer();
    }

    public void close() throws IOException {
        file.close();
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    public int read(byte[] b) throws IOException {
        return file.read(b);
    }

    /**
     * @param trimNull true: the data ends at the first null byte; false: null bytes are kept.
     */
    public byte[] readBytes(int len, boolean trimNull) throws EOFException {
        byte[] b = new byte[len];
        try {
            // readFully either fills all len bytes or fails. EOFException is rethrown unchanged
            // because the signature declares it; other IOExceptions are wrapped unchecked.
            file.readFully(b);
        } catch (EOFException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (trimNull) {
            // Bytes 'A','B',0,'C' come back as "AB"; with no zero byte, the whole array is
            // returned.
            for (int i = 0; i < len; i++) {
                if (b[i] == 0) {
                    return java.util.Arrays.copyOf(b, i);
                }
            }
        }
        return b;
    }
}

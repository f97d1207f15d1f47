package dk.sybemex.iso8211;

import java.io.EOFException;
import java.io.IOException;

/**
 * Byte source for reading ISO8211 data, with the position calls of a random access file (seek,
 * getFilePointer, length) so readers can jump between offsets.
 */
public interface InputReader {


    String getName();

    long skipBytes(long n) throws IOException;

    long getFilePointer() throws IOException;

    void seek(long pos) throws IOException;

    long length() throws IOException;

    long available() throws IOException;

    void close() throws IOException;

    int read() throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    int read(byte[] b) throws IOException;


    /**
     * Reads this many bytes from the current reader position and advances the reader position.
     * Throws EOFException if <code>len</code> bytes are not available (prematurely reached EOF)
     *
     * @param len      Number of bytes to read.
     * @param trimNull How to treat null bytes (0x00), if found in the data.
     * @return The requested data.
     */
    byte[] readBytes(int len, boolean trimNull) throws EOFException, FormatException;

}

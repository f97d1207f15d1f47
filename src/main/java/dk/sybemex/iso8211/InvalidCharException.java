package dk.sybemex.iso8211;

/**
 * Exception thrown when an invalid character was encountered while reading an ISO8211 file.
 * Contains a reference to the character, which triggered this exception.
 */
public class InvalidCharException extends FormatException {

    /**
     * The character that caused the failure, kept so handlers can report or inspect it without
     * parsing the message.
     */
    final public char c;

    public InvalidCharException(char val) {
        super();
        c = val;
    }

    public InvalidCharException(String s, char val) {
        super(s);
        c = val;
    }
}

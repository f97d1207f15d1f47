package dk.sybemex.iso8211;

/**
 * Exception thrown when the content of an ISO8211 file does not follow the format.
 */
public class FormatException extends Exception {

    public FormatException() {
        super();
    }

    public FormatException(String s) {
        super(s);
    }
}

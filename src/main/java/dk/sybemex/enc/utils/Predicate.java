package dk.sybemex.enc.utils;

/**
 * A test on a lookup's viewing group (LUCM), deciding whether its graphic is shown.
 */
public interface Predicate {

	boolean evaluate(int LUCM);
}

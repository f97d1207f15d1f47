// Stand-in for the dongle driver's exception: there is no dongle here, so S63.getInstance always throws it.
package kl;

public class InvalidDongleException extends Exception {

	public InvalidDongleException(String message) {
		super(message);
	}
}

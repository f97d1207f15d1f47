// Stand-in for the S-63 security scheme's exception (licence service that cannot be had here).
package dk.sybemex.enc.s63;

public class SSEException extends Exception {

	public SSEException(String message) {
		super(message);
	}
}

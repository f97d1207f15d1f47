// Stand-in for the S-63 service (licence service that cannot be had here): there is no dongle,
// so getInstance always refuses. No key and no switch lets it pass.
package dk.sybemex.enc.s63;

import kl.InvalidDongleException;

public abstract class S63 {

	public interface UserPermit {
		String getString();
	}

	public static S63 getInstance() throws InvalidDongleException, SSEException {
		throw new InvalidDongleException("No dongle found");
	}

	public abstract UserPermit getUserPermit();
}

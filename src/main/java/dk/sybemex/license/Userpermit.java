package dk.sybemex.license;

import dk.sybemex.enc.s63.S63;
import dk.sybemex.enc.s63.SSEException;

import kl.InvalidDongleException;

public class Userpermit {

    /**
     * Exceptions from the dongle check or the S63 layer pass straight through to the caller.
     */
    public static String asString() throws InvalidDongleException, SSEException {
        return S63.getInstance().getUserPermit().getString();
    }
}

/*
 * Asking Userpermit for its permit string must throw InvalidDongleException when there is no
 * dongle.
 */
package dk.sybemex.license;

import static org.junit.Assert.assertThrows;

import kl.InvalidDongleException;

import org.junit.Test;

public class UserpermitTest {
    @Test
    public void permitIsRefusedWithoutDongle() {
        assertThrows(InvalidDongleException.class, Userpermit::asString);
    }
}

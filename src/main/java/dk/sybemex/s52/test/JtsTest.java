/*
 * Checks that a JTS envelope lying inside another one counts as intersecting it.
 */
package dk.sybemex.s52.test;

import com.vividsolutions.jts.geom.Envelope;

import junit.framework.TestCase;

public class JtsTest extends TestCase {
    public void testIntersect() {
        // [1,3] x [1,3] contains [1.5,2.5] x [1.5,2.5]; one direction is printed and the other is
        // asserted.
        Envelope e = new Envelope(1.0d, 3.0d, 1.0d, 3.0d);
        Envelope e1 = new Envelope(1.5d, 2.5d, 1.5d, 2.5d);
        System.out.println( e.intersects(e1));
        assertTrue(e1.intersects(e));
    }
}

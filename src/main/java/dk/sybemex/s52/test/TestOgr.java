/*
 * An empty test case with no checks.
 */
package dk.sybemex.s52.test;

import junit.framework.TestCase;

public class TestOgr extends TestCase {
	
	public void testLineString() {
	}
}

// Stand-in for OpenMap's MultipleSoloMapComponentException: only the members this project calls, written from its callers.
package com.bbn.openmap;

/** Declared by callers that fill a MapHandler. */
public class MultipleSoloMapComponentException extends Exception {
}

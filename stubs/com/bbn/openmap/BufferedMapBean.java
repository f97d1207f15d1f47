// Stand-in for OpenMap's BufferedMapBean: only the members this project calls, written from its callers.
package com.bbn.openmap;

/** A MapBean; Swing's double buffering does the buffering. */
public class BufferedMapBean extends MapBean {
}

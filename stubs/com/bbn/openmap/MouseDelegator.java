// Stand-in for OpenMap's MouseDelegator: only the members this project calls, written from its callers.
package com.bbn.openmap;

/** A MapHandler component; no mouse handling here. */
public class MouseDelegator {
}

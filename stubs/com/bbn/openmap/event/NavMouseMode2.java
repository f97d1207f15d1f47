// Stand-in for OpenMap's NavMouseMode2: only the members this project calls, written from its callers.
package com.bbn.openmap.event;

/** A MapHandler component; no mouse handling here. */
public class NavMouseMode2 {
}

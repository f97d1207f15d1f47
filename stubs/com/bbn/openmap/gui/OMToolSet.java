// Stand-in for OpenMap's OMToolSet: only the members this project calls, written from its callers.
package com.bbn.openmap.gui;

/** A MapHandler component; it adds no tools here. */
public class OMToolSet {
}

// Stand-in for OpenMap's BufferedLayerMapBean: only the members this project calls, written from its callers.
package com.bbn.openmap;

public class BufferedLayerMapBean extends BufferedMapBean {
}

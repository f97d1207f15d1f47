// Stand-in for OpenMap's PropUtils: only the members this project calls, written from its callers.
package com.bbn.openmap.util;

import com.bbn.openmap.Layer;

public final class PropUtils {
    private PropUtils() {
    }

    /** "prefix." for a non-empty prefix, else "". */
    public static String getScopedPropertyPrefix(String prefix) {
        return prefix == null || prefix.length() == 0 ? "" : prefix + ".";
    }

    public static String getScopedPropertyPrefix(Layer layer) {
        return getScopedPropertyPrefix(layer.getPropertyPrefix());
    }

    public static String unnull(String s) {
        return s == null ? "" : s;
    }
}

// Stand-in for OpenMap's Debug: only the members this project calls, written from its callers.
package com.bbn.openmap.util;

import java.util.HashSet;
import java.util.Set;

/** Debug tokens: output for a token is printed once it is put. */
public final class Debug {
    private static final Set<String> tokens = new HashSet<String>();

    private Debug() {
    }

    public static synchronized void put(String token) {
        tokens.add(token);
    }

    public static synchronized boolean debugging(String token) {
        return tokens.contains(token);
    }
}

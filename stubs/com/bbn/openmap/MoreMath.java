// Stand-in for OpenMap's MoreMath: only the members this project calls, written from its callers.
package com.bbn.openmap;

public final class MoreMath {
    private MoreMath() {
    }

    /** The big-endian short held in bytes[off] and bytes[off + 1]. */
    public static short BuildShortBE(byte[] bytes, int off) {
        return (short) ((bytes[off] << 8) | (bytes[off + 1] & 0xff));
    }
}

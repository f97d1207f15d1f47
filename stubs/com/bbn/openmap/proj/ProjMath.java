// Stand-in for OpenMap's ProjMath: only the members this project calls, written from its callers.
package com.bbn.openmap.proj;

public final class ProjMath {
    private ProjMath() {
    }

    public static float degToRad(float deg) {
        return (float) Math.toRadians(deg);
    }

    public static double degToRad(double deg) {
        return Math.toRadians(deg);
    }

    public static float radToDeg(float rad) {
        return (float) Math.toDegrees(rad);
    }

    public static double radToDeg(double rad) {
        return Math.toDegrees(rad);
    }
}

// Stand-in for OpenMap's Length: only the members this project calls, written from its callers.
package com.bbn.openmap.proj;

/** A length unit, converting distances on the earth to radians of arc. */
public class Length {
    /** Kilometres; the earth radius is Proj.EARTH_RADIUS. */
    public static final Length KM = new Length(Proj.EARTH_RADIUS / 1000);

    private final double unitsPerRadian;

    private Length(double unitsPerRadian) {
        this.unitsPerRadian = unitsPerRadian;
    }

    public double toRadians(double dist) {
        return dist / unitsPerRadian;
    }
}

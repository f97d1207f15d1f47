// Stand-in for OpenMap's Mercator: only the members this project calls, written from its callers.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

/** Spherical Mercator, true to scale along the equator. */
public class Mercator extends Proj {
    public Mercator(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    protected double northing(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    protected double latitude(double northing) {
        return 2 * Math.atan(Math.exp(northing)) - Math.PI / 2;
    }
}

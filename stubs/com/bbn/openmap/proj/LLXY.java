// Stand-in for OpenMap's LLXY: only the members this project calls, written from its callers.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

/** Equidistant cylindrical (plate carree): latitude and longitude map linearly to y and x. */
public class LLXY extends Proj {
    public LLXY(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    protected double northing(double lat) {
        return lat;
    }

    protected double latitude(double northing) {
        return northing;
    }
}

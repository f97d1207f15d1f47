// Stand-in for OpenMap's GeoArray: only the members this project calls, written from its callers.
package com.bbn.openmap.geo;

public class GeoArray {
    private final Geo[] points;

    public GeoArray(Geo[] points) {
        this.points = points;
    }

    public Geo[] toPointArray() {
        return points;
    }
}

// Stand-in for OpenMap's Geo: only the members this project calls, written from its callers.
package com.bbn.openmap.geo;

/** A point on the unit sphere, made from latitude/longitude in decimal degrees. */
public class Geo {
    private final double lat, lon;
    final double[] v;

    public Geo(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
        v = new double[] { Math.cos(phi) * Math.cos(lam), Math.cos(phi) * Math.sin(lam), Math.sin(phi) };
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }

    /** Great circle distance to g, in radians. */
    public double distance(Geo g) {
        return Math.atan2(Intersection.length(Intersection.cross(v, g.v)), Intersection.dot(v, g.v));
    }
}

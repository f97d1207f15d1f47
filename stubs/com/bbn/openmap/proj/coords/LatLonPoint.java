// Stand-in for OpenMap's LatLonPoint: only the members this project calls, written from its callers.
package com.bbn.openmap.proj.coords;

import java.awt.geom.Point2D;

/** A latitude/longitude in decimal degrees; as a Point2D, x is the longitude and y the latitude. */
public abstract class LatLonPoint extends Point2D {
    protected double lat;
    protected double lon;

    protected LatLonPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /** The latitude as a float; getY gives it in full. */
    public float getLatitude() {
        return (float) lat;
    }

    /** The longitude as a float; getX gives it in full. */
    public float getLongitude() {
        return (float) lon;
    }

    public double getX() {
        return lon;
    }

    public double getY() {
        return lat;
    }

    public void setLocation(double x, double y) {
        lon = x;
        lat = y;
    }

    /** Great circle distance to p, in radians of arc. */
    public double distance(LatLonPoint p) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(p.lat);
        double sLat = Math.sin((p2 - p1) / 2), sLon = Math.sin(Math.toRadians(p.lon - lon) / 2);
        return 2 * Math.asin(Math.sqrt(sLat * sLat + Math.cos(p1) * Math.cos(p2) * sLon * sLon));
    }

    /** The point reached going dist radians of arc along the great circle at azimuth az (radians, clockwise from north). */
    public LatLonPoint getPoint(double dist, double az) {
        double phi = Math.toRadians(lat);
        double phi2 = Math.asin(Math.sin(phi) * Math.cos(dist) + Math.cos(phi) * Math.sin(dist) * Math.cos(az));
        double dLon = Math.atan2(Math.sin(az) * Math.sin(dist) * Math.cos(phi),
                Math.cos(dist) - Math.sin(phi) * Math.sin(phi2));
        return new Double(Math.toDegrees(phi2), lon + Math.toDegrees(dLon));
    }

    public static class Float extends LatLonPoint {
        public Float(float lat, float lon) {
            super(lat, lon);
        }
    }

    public static class Double extends LatLonPoint {
        public Double(double lat, double lon) {
            super(lat, lon);
        }
    }
}

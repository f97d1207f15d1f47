// Stand-in for OpenMap's Proj: only the members this project calls, written from its callers.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/**
 * Base of the cylindrical projections (Mercator, LLXY): x grows east, y grows south, the centre
 * is at (width/2, height/2). A scale of 1:N means one metre on the screen (PIXELS_PER_METER
 * pixels) shows N metres along the equator.
 */
public abstract class Proj implements Projection, Cloneable {
    /** Screen pixels per metre, at 96 dpi. */
    public static final double PIXELS_PER_METER = 96 / 0.0254;
    /** Earth radius in metres (WGS 84 equatorial radius, sphere). */
    public static final double EARTH_RADIUS = 6378137.0;

    protected double ctrLat, ctrLon; // radians
    protected float scale;
    protected int width, height;
    /** Pixels per radian of longitude. */
    protected double pixelsPerRadian;

    protected Proj(LatLonPoint center, float scale, int width, int height) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        setCenter(center);
    }

    /** Projected northing of a latitude, both in radians. */
    protected abstract double northing(double lat);

    /** The latitude (radians) of a projected northing. */
    protected abstract double latitude(double northing);

    public Point2D forward(double lat, double lon) {
        double x = width / 2.0 + pixelsPerRadian * (Math.toRadians(lon) - ctrLon);
        double y = height / 2.0 - pixelsPerRadian * (northing(Math.toRadians(lat)) - northing(ctrLat));
        return new Point2D.Double(x, y);
    }

    public Point2D forward(LatLonPoint llp) {
        return forward(llp.getY(), llp.getX());
    }

    public LatLonPoint inverse(Point2D pt) {
        return inverse(pt.getX(), pt.getY());
    }

    public LatLonPoint inverse(double x, double y) {
        double lat = latitude(northing(ctrLat) + (height / 2.0 - y) / pixelsPerRadian);
        double lon = ctrLon + (x - width / 2.0) / pixelsPerRadian;
        return new LatLonPoint.Double(Math.toDegrees(lat), Math.toDegrees(lon));
    }

    public LatLonPoint getUpperLeft() {
        return inverse(0, 0);
    }

    public LatLonPoint getLowerRight() {
        return inverse(width, height);
    }

    public void setCenter(LatLonPoint center) {
        ctrLat = Math.toRadians(center.getY());
        ctrLon = Math.toRadians(center.getX());
        setScale(scale);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        pixelsPerRadian = EARTH_RADIUS * PIXELS_PER_METER / scale;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Projection makeClone() {
        try {
            return (Projection) clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}

// Stand-in for OpenMap's Projection: only the members this project calls, written from its callers.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/** Maps latitude/longitude in decimal degrees to screen pixels and back. */
public interface Projection {
    Point2D forward(double lat, double lon);

    Point2D forward(LatLonPoint llp);

    LatLonPoint inverse(Point2D pt);

    LatLonPoint getUpperLeft();

    LatLonPoint getLowerRight();

    /** The scale denominator N of 1:N. */
    float getScale();

    int getWidth();

    int getHeight();

    Projection makeClone();
}

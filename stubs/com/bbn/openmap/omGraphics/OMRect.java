// Stand-in for OpenMap's OMRect: only the members this project calls, written from its callers.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** A screen rectangle from (x1, y1) to (x2, y2) pixels, offset from a lat/lon point (decimal degrees). */
public class OMRect extends OMGraphic {
    private double lat, lon;
    private int x1, y1, x2, y2;

    public OMRect(double lat, double lon, int x1, int y1, int x2, int y2) {
        setLocation(lat, lon, x1, y1, x2, y2);
    }

    public void setLocation(double lat, double lon, int x1, int y1, int x2, int y2) {
        this.lat = lat;
        this.lon = lon;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        setNeedToRegenerate(true);
    }

    public boolean generate(Projection proj) {
        Point2D p = proj.forward(lat, lon);
        shape = new Rectangle2D.Double(p.getX() + Math.min(x1, x2), p.getY() + Math.min(y1, y2),
                Math.abs(x2 - x1), Math.abs(y2 - y1));
        setNeedToRegenerate(false);
        return true;
    }
}

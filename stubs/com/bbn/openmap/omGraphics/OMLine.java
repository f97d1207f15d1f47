// Stand-in for OpenMap's OMLine: only the members this project calls, written from its callers.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.Line2D;

/** A straight screen line between two lat/lon points (decimal degrees). */
public class OMLine extends OMGraphic {
    private final double lat1, lon1, lat2, lon2;

    public OMLine(double lat1, double lon1, double lat2, double lon2, int lineType) {
        this.lat1 = lat1;
        this.lon1 = lon1;
        this.lat2 = lat2;
        this.lon2 = lon2;
    }

    protected boolean isArea() {
        return false;
    }

    public boolean generate(Projection proj) {
        shape = new Line2D.Double(proj.forward(lat1, lon1), proj.forward(lat2, lon2));
        setNeedToRegenerate(false);
        return true;
    }
}

// Stand-in for OpenMap's OMPoly: only the members this project calls, written from its callers.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A polygon or polyline through lat/lon points, joined by straight lines on the screen. The
 * points are kept in radians in rawllpts (lat0, lon0, lat1, lon1, ...); generate projects them
 * into xpoints[0] / ypoints[0]. It is a polygon (closed and filled) when its first and last
 * points are the same, until setIsPolygon says otherwise.
 */
public class OMPoly extends OMGraphic {
    public static final int DECIMAL_DEGREES = 0;
    public static final int RADIANS = 1;

    protected double[] rawllpts;
    protected float[][] xpoints;
    protected float[][] ypoints;
    protected boolean isPolygon;

    /** units is DECIMAL_DEGREES or RADIANS; lType and nsegs are not used (straight lines only). */
    public OMPoly(double[] llPoints, int units, int lType, int nsegs) {
        rawllpts = llPoints;
        if (units == DECIMAL_DEGREES) {
            rawllpts = new double[llPoints.length];
            for (int i = 0; i < llPoints.length; i++)
                rawllpts[i] = Math.toRadians(llPoints[i]);
        }
        int n = rawllpts.length;
        isPolygon = n >= 6 && rawllpts[0] == rawllpts[n - 2] && rawllpts[1] == rawllpts[n - 1];
    }

    public double[] getLatLonArray() {
        return rawllpts;
    }

    public boolean isPolygon() {
        return isPolygon;
    }

    public void setIsPolygon(boolean value) {
        isPolygon = value;
    }

    protected boolean isArea() {
        return isPolygon;
    }

    public boolean generate(Projection proj) {
        int n = rawllpts.length / 2;
        float[] xs = new float[n], ys = new float[n];
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, Math.max(n, 1));
        for (int i = 0; i < n; i++) {
            Point2D p = proj.forward(Math.toDegrees(rawllpts[2 * i]), Math.toDegrees(rawllpts[2 * i + 1]));
            xs[i] = (float) p.getX();
            ys[i] = (float) p.getY();
            if (i == 0)
                path.moveTo(xs[i], ys[i]);
            else
                path.lineTo(xs[i], ys[i]);
        }
        if (isPolygon)
            path.closePath();
        xpoints = new float[][] { xs };
        ypoints = new float[][] { ys };
        shape = path;
        setNeedToRegenerate(false);
        return true;
    }
}

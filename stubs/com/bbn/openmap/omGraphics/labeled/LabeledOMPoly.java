// Stand-in for OpenMap's LabeledOMPoly: only the members this project calls, written from its callers.
package com.bbn.openmap.omGraphics.labeled;

import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.Projection;

import java.awt.Point;

/** An OMPoly with a label point, by default the centre of its projected outline. */
public class LabeledOMPoly extends OMPoly {
    protected Point textPoint;

    public LabeledOMPoly(double[] llPoints, int units, int lType) {
        super(llPoints, units, lType, -1);
    }

    public boolean generate(Projection proj) {
        boolean res = super.generate(proj);
        textPoint = getTextPoint(proj);
        return res;
    }

    protected Point getTextPoint(Projection proj) {
        return getCenter();
    }

    /** The area centroid of the projected points (their mean when the area is 0); null before generate. */
    public Point getCenter() {
        if (xpoints == null || xpoints[0].length == 0)
            return null;
        float[] xs = xpoints[0], ys = ypoints[0];
        int n = xs.length;
        double a = 0, cx = 0, cy = 0, mx = 0, my = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double f = (double) xs[i] * ys[j] - (double) xs[j] * ys[i];
            a += f;
            cx += (xs[i] + xs[j]) * f;
            cy += (ys[i] + ys[j]) * f;
            mx += xs[i];
            my += ys[i];
        }
        if (a == 0)
            return new Point((int) Math.round(mx / n), (int) Math.round(my / n));
        return new Point((int) Math.round(cx / (3 * a)), (int) Math.round(cy / (3 * a)));
    }
}

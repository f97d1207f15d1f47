/*
 * Checks the Mercator and LLXY projections side by side: the centre maps to the middle of the
 * screen, inverse undoes forward, the corners bound the screen, scale sets ground distance per
 * screen distance, and shapes are kept or stretched at high latitude. Each test builds both
 * projections through one helper and runs the same checks on each.
 */
package com.bbn.openmap.proj;

import static org.junit.Assert.assertEquals;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

import org.junit.Test;

/** The projection math the chart layers rest on (stand-in for OpenMap's projections). */
public class ProjectionTest {

    /**
     * Index 0 is Mercator and index 1 is LLXY; the last test relies on this order.
     */
    private static Proj[] projections(double lat, double lon, float scale, int w, int h) {
        LatLonPoint c = new LatLonPoint.Double(lat, lon);
        return new Proj[] { new Mercator(c, scale, w, h), new LLXY(c, scale, w, h) };
    }

    @Test
    public void forwardThenInverseReturnsThePointAndCornersBoundTheScreen() {
        for (Proj p : projections(53.44, 8.09, 78000f, 400, 300)) {
            Point2D c = p.forward(53.44, 8.09);
            // The centre lands in the middle of a 400 by 300 screen, at (200, 150).
            assertEquals(200, c.getX(), 1e-6);
            assertEquals(150, c.getY(), 1e-6);
            double[][] pts = { { 53.5, 8.0 }, { 53.38, 8.2 }, { 53.44, 8.09 } };
            for (double[] ll : pts) {
                LatLonPoint back = p.inverse(p.forward(ll[0], ll[1]));
                // The rows of pts are {lat, lon}, so latitude is compared with getY and longitude
                // with getX.
                assertEquals(ll[0], back.getY(), 1e-9);
                assertEquals(ll[1], back.getX(), 1e-9);
            }
            Point2D ul = p.forward(p.getUpperLeft());
            Point2D lr = p.forward(p.getLowerRight());
            assertEquals(0, ul.getX(), 1e-6);
            assertEquals(0, ul.getY(), 1e-6);
            assertEquals(400, lr.getX(), 1e-6);
            assertEquals(300, lr.getY(), 1e-6);
            // north is up, east is right
            assertEquals(true, p.getUpperLeft().getY() > 53.44 && p.getLowerRight().getY() < 53.44);
            assertEquals(true, p.getUpperLeft().getX() < 8.09 && p.getLowerRight().getX() > 8.09);
        }
    }

    @Test
    public void scaleIsGroundPerScreenMetreAlongTheEquator() {
        for (float scale : new float[] { 78000f, 300000f }) {
            for (Proj p : projections(0, 10, scale, 1000, 1000)) {
                // The screen width in degrees of longitude becomes ground metres along the equator
                // and is compared with 1000 pixels in metres times the scale.
                double ground = Math.toRadians(p.getLowerRight().getX() - p.getUpperLeft().getX()) * Proj.EARTH_RADIUS;
                assertEquals(1, ground / (1000 / Proj.PIXELS_PER_METER * scale), 1e-9);
                // the same screen distance covers the same ground distance north-south
                double ns = p.inverse(new Point2D.Double(500, 400)).distance(p.inverse(new Point2D.Double(500, 600)));
                // The distance is multiplied by the earth radius to get metres, so it is taken as
                // radians here; the tolerance is looser than for the east-west check.
                assertEquals(1, ns * Proj.EARTH_RADIUS / (200 / Proj.PIXELS_PER_METER * scale), 1e-5);
            }
        }
    }

    @Test
    public void mercatorKeepsShapesWhereLlxyStretchesThem() {
        Proj[] ps = projections(60, 5, 50000f, 800, 800);
        for (int i = 0; i < ps.length; i++) {
            LatLonPoint c = ps[i].inverse(new Point2D.Double(400, 400));
            double east = c.distance(ps[i].inverse(new Point2D.Double(420, 400)));
            double south = c.distance(ps[i].inverse(new Point2D.Double(400, 420)));
            // Mercator: equal at 60N; LLXY: a degree of longitude is half a degree of latitude there
            assertEquals(i == 0 ? 1 : 0.5, east / south, 1e-3);
        }
    }
}

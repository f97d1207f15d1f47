/*
 * Checks two OpenMap and Java2D containment tools against a small square that lies inside a larger
 * one.
 */
package dk.sybemex.s52.test;

import com.bbn.openmap.geo.GeoRegion;
import com.bbn.openmap.geo.GeoSegment;
import com.bbn.openmap.geo.Intersection;

import java.awt.geom.GeneralPath;
import java.util.List;

import junit.framework.TestCase;

public class GeoRegionTest extends TestCase {
    /**
     * Closed rings as coordinate pairs, with the first point repeated at the end: outer spans
     * 0..10 on both axes and inner spans 1..5.
     */
    static final double[] outer = new double[] { 10, 0, 10, 10, 0, 10, 0, 0, 10, 0 };
    static final double[] inner = new double[] { 5, 1, 5, 5, 1, 5, 1, 1, 5, 1 };

    public void testRegionContains() throws Exception {
        GeoRegion.Impl r1 = new GeoRegion.Impl(outer);
        GeoRegion.Impl r2 = new GeoRegion.Impl(inner);
        // With a tolerance of 1, the test expects a non-null but empty list of hits between the
        // inner square's segment and the outer polygon.
        List l = Intersection.segmentNearPoly(new  GeoSegment.Impl(r2.getPoints().toPointArray()), r1.getPoints(), 1d);
       assertEquals(l != null, true);
        assertEquals(l.size(), 0);
    }

    public void testPathContains() {
        GeneralPath outerP = makePoly(outer);
        GeneralPath innerP = makePoly(inner);
        // Only the inner square's bounding box, [1,5] x [1,5], is tested, and it lies inside
        // [0,10] x [0,10].
        assertEquals(outerP.contains(innerP.getBounds2D()), true);
    }

    /**
     * Reads pts as x,y pairs; the first pair starts the path and each later pair adds a line, so
     * the length must be even.
     */
    GeneralPath makePoly(double[] pts) {
        GeneralPath result = new GeneralPath();
        result.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i = i + 2) {
            result.lineTo(pts[i], pts[i + 1]);
        }
        return result;
    }
}

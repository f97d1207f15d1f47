// Stand-in for OpenMap's Intersection: only the members this project calls, written from its callers.
package com.bbn.openmap.geo;

import java.util.ArrayList;
import java.util.List;

/** Great circle geometry on the unit sphere; distances in radians. */
public final class Intersection {
    private Intersection() {
    }

    /**
     * The start points of the edges of poly r (taken as a path of points) that come within near
     * radians of the segment.
     */
    public static List<Geo> segmentNearPoly(GeoSegment segment, GeoArray r, double near) {
        Geo[] s = segment.getSeg();
        Geo[] p = r.toPointArray();
        List<Geo> result = new ArrayList<Geo>();
        for (int i = 0; i + 1 < p.length; i++)
            if (segmentDistance(s[0], s[1], p[i], p[i + 1]) <= near)
                result.add(p[i]);
        return result;
    }

    /** Distance between segments ab and cd: 0 when they cross, else the nearest end to the other. */
    static double segmentDistance(Geo a, Geo b, Geo c, Geo d) {
        double[] n1 = cross(a.v, b.v), n2 = cross(c.v, d.v);
        if (dot(n2, a.v) * dot(n2, b.v) <= 0 && dot(n1, c.v) * dot(n1, d.v) <= 0 && dot(a.v, c.v) > 0)
            return 0;
        return Math.min(Math.min(pointSegmentDistance(a, c, d), pointSegmentDistance(b, c, d)),
                Math.min(pointSegmentDistance(c, a, b), pointSegmentDistance(d, a, b)));
    }

    static double pointSegmentDistance(Geo p, Geo a, Geo b) {
        double[] n = cross(a.v, b.v);
        double len = length(n);
        // the foot of the perpendicular lies between a and b
        if (len > 0 && dot(cross(a.v, p.v), n) >= 0 && dot(cross(p.v, b.v), n) >= 0)
            return Math.asin(Math.min(1, Math.abs(dot(p.v, n)) / len));
        return Math.min(p.distance(a), p.distance(b));
    }

    static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    static double[] cross(double[] a, double[] b) {
        return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }

    static double length(double[] a) {
        return Math.sqrt(dot(a, a));
    }
}

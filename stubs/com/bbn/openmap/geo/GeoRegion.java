// Stand-in for OpenMap's GeoRegion: only the members this project calls, written from its callers.
package com.bbn.openmap.geo;

/** A region bounded by a path of points. */
public interface GeoRegion {
    GeoArray getPoints();

    class Impl implements GeoRegion {
        private final GeoArray points;

        /** From latitude/longitude pairs in decimal degrees: lat0, lon0, lat1, lon1, ... */
        public Impl(double[] latlons) {
            Geo[] pts = new Geo[latlons.length / 2];
            for (int i = 0; i < pts.length; i++)
                pts[i] = new Geo(latlons[2 * i], latlons[2 * i + 1]);
            points = new GeoArray(pts);
        }

        public GeoArray getPoints() {
            return points;
        }
    }
}

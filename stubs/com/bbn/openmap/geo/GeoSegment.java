// Stand-in for OpenMap's GeoSegment: only the members this project calls, written from its callers.
package com.bbn.openmap.geo;

/** A great circle segment from getSeg()[0] to getSeg()[1]. */
public interface GeoSegment {
    Geo[] getSeg();

    class Impl implements GeoSegment {
        private final Geo[] seg;

        public Impl(Geo[] seg) {
            this.seg = seg;
        }

        public Geo[] getSeg() {
            return seg;
        }
    }
}

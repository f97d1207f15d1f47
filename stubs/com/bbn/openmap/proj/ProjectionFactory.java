// Stand-in for OpenMap's ProjectionFactory: only the members this project calls, written from its callers.
package com.bbn.openmap.proj;

/** Handed to the MapHandler by callers; the MapBean keeps its own Mercator projection. */
public class ProjectionFactory {
    public static ProjectionFactory loadDefaultProjections() {
        return new ProjectionFactory();
    }
}

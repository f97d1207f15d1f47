// Stand-in for OpenMap's MapHandler: only the members this project calls, written from its callers.
package com.bbn.openmap;

import java.util.ArrayList;
import java.util.List;

/** Holds the map's components and joins them: every Layer added goes onto every MapBean added. */
public class MapHandler {
    private final List<Object> components = new ArrayList<Object>();

    public void add(Object component) {
        components.add(component);
        for (Object m : components)
            if (m instanceof MapBean)
                for (Object l : components)
                    if (l instanceof Layer && ((Layer) l).getParent() != m)
                        ((MapBean) m).add((Layer) l);
    }
}

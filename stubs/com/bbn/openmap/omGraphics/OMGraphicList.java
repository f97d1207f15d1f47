// Stand-in for OpenMap's OMGraphicList: only the members this project calls, written from its callers.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A list of graphics, itself a graphic. The traverse mode says which end is on top: with
 * FIRST_ADDED_ON_TOP (the default) the list is drawn from the last added to the first, with
 * LAST_ADDED_ON_TOP in the order added. Access is synchronized so a layer may rebuild its list
 * while the screen draws it.
 */
public class OMGraphicList extends OMGraphic {
    public static final int FIRST_ADDED_ON_TOP = 0;
    public static final int LAST_ADDED_ON_TOP = 1;

    private final List<OMGraphic> graphics = new ArrayList<OMGraphic>();
    private int traverseMode = FIRST_ADDED_ON_TOP;

    public synchronized void add(OMGraphic g) {
        graphics.add(g);
    }

    public synchronized void clear() {
        graphics.clear();
    }

    public synchronized int size() {
        return graphics.size();
    }

    public synchronized void setTraverseMode(int mode) {
        traverseMode = mode;
    }

    public synchronized boolean generate(Projection proj) {
        for (OMGraphic g : graphics)
            g.generate(proj);
        setNeedToRegenerate(false);
        return true;
    }

    public void project(Projection proj) {
        generate(proj);
    }

    /** Draws bottom first, so the top graphic is drawn last. */
    public synchronized void render(Graphics g) {
        int n = graphics.size();
        for (int i = 0; i < n; i++)
            graphics.get(traverseMode == FIRST_ADDED_ON_TOP ? n - 1 - i : i).render(g);
    }

    public synchronized float distance(double x, double y) {
        float best = Float.POSITIVE_INFINITY;
        for (OMGraphic g : graphics)
            best = Math.min(best, g.distance(x, y));
        return best;
    }

    /**
     * The graphic (searched through nested lists) nearest to (x, y) within limit pixels among
     * those accepted by which; the top one on a tie. Null if none.
     */
    public synchronized OMGraphic findClosest(double x, double y, float limit, Predicate<OMGraphic> which) {
        OMGraphic best = null;
        float bestDist = limit;
        int n = graphics.size();
        for (int i = 0; i < n; i++) {
            OMGraphic g = graphics.get(traverseMode == FIRST_ADDED_ON_TOP ? i : n - 1 - i);
            if (g instanceof OMGraphicList)
                g = ((OMGraphicList) g).findClosest(x, y, bestDist, which);
            else if (!which.test(g))
                g = null;
            if (g != null) {
                float d = g.distance(x, y);
                if (d <= bestDist && (best == null || d < bestDist)) {
                    best = g;
                    bestDist = d;
                }
            }
        }
        return best;
    }
}

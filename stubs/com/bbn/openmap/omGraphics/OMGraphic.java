// Stand-in for OpenMap's OMGraphic: only the members this project calls, written from its callers.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * A map graphic: generate(Projection) turns its geographic position into a screen shape, render
 * draws that shape (fill, texture mask over the fill, then the outline with the stroke).
 */
public abstract class OMGraphic {
    /** A fully transparent paint: nothing is drawn with it. */
    public static final Color clear = new Color(0, 0, 0, 0);
    public static final int LINETYPE_STRAIGHT = 1;

    protected Paint linePaint = Color.black;
    protected Paint fillPaint = clear;
    protected Paint textureMask;
    protected Stroke stroke = new BasicStroke(1);
    protected Shape shape;
    private boolean needToRegenerate = true;

    public abstract boolean generate(Projection proj);

    public void setLinePaint(Paint p) {
        linePaint = p;
    }

    public void setFillPaint(Paint p) {
        fillPaint = p;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setTextureMask(Paint p) {
        textureMask = p;
    }

    public void setStroke(Stroke s) {
        stroke = s;
    }

    public Shape getShape() {
        return shape;
    }

    public boolean getNeedToRegenerate() {
        return needToRegenerate;
    }

    public void setNeedToRegenerate(boolean value) {
        needToRegenerate = value;
    }

    /** Whether the shape is an area that is filled and counts its inside as a hit. */
    protected boolean isArea() {
        return true;
    }

    public void render(Graphics g) {
        if (shape == null || needToRegenerate)
            return;
        Graphics2D g2 = (Graphics2D) g;
        if (isArea() && fillPaint != clear) {
            g2.setPaint(fillPaint);
            g2.fill(shape);
            if (textureMask != null) {
                g2.setPaint(textureMask);
                g2.fill(shape);
            }
        }
        if (linePaint != clear) {
            g2.setPaint(linePaint);
            g2.setStroke(stroke);
            g2.draw(shape);
        }
    }

    /** Pixel distance from (x, y) to the shape: 0 inside a filled area, else to its outline. */
    public float distance(double x, double y) {
        if (shape == null || needToRegenerate)
            return Float.POSITIVE_INFINITY;
        if (isArea() && fillPaint != clear && shape.contains(x, y))
            return 0f;
        double best = Double.POSITIVE_INFINITY, mx = 0, my = 0, lx = 0, ly = 0;
        double[] c = new double[6];
        for (PathIterator it = shape.getPathIterator(null, 1); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                mx = c[0];
                my = c[1];
                best = Math.min(best, Point2D.distance(x, y, mx, my));
            } else {
                if (type == PathIterator.SEG_CLOSE) {
                    c[0] = mx;
                    c[1] = my;
                }
                best = Math.min(best, Line2D.ptSegDist(lx, ly, c[0], c[1], x, y));
            }
            lx = c[0];
            ly = c[1];
        }
        return (float) best;
    }
}

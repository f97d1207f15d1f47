// Stand-in for OpenMap's OMText: only the members this project calls, written from its callers.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Text, one line per '\n', placed at a screen point (XY), at a lat/lon point in decimal degrees
 * (LATLON) or at a pixel offset from one (OFFSET). Drawn in the line paint over a box in the fill
 * paint, with a one pixel halo in the matte colour.
 */
public class OMText extends OMGraphic {
    public static final int RENDERTYPE_LATLON = 1;
    public static final int RENDERTYPE_XY = 2;
    public static final int RENDERTYPE_OFFSET = 3;
    public static final int JUSTIFY_LEFT = 0;
    public static final int JUSTIFY_CENTER = 1;
    public static final int JUSTIFY_RIGHT = 2;
    public static final int BASELINE_BOTTOM = 0;
    public static final int BASELINE_MIDDLE = 1;
    public static final int BASELINE_TOP = 2;

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    /** The screen position (XY) or the pixel offset (OFFSET). */
    protected Point point;
    private double lat, lon;
    private int renderType;
    private String data;
    private int justify;
    private int baseline = BASELINE_BOTTOM;
    private Font font = new Font("SansSerif", Font.PLAIN, 12);
    private Color matte;
    private String[] lines;
    private float[] lineX, lineY;

    public OMText(int x, int y, String text, int justify) {
        this(0.0, 0.0, text, justify);
        renderType = RENDERTYPE_XY;
        point = new Point(x, y);
    }

    public OMText(double lat, double lon, String text, int justify) {
        this.lat = lat;
        this.lon = lon;
        this.data = text;
        this.justify = justify;
        renderType = RENDERTYPE_LATLON;
    }

    public OMText(double lat, double lon, int offX, int offY, String text, int justify) {
        this(lat, lon, text, justify);
        renderType = RENDERTYPE_OFFSET;
        point = new Point(offX, offY);
    }

    public void setRenderType(int type) {
        renderType = type;
    }

    public void setJustify(int justify) {
        this.justify = justify;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setTextMatteColor(Color c) {
        matte = c;
    }

    /**
     * Unlike OpenMap's OMText, whose setData marks the graphic for regeneration, this stub only
     * stores the text: render keeps drawing the old lines until generate runs again, since the
     * lines and their positions are split and measured there.
     */
    public void setData(String text) {
        data = text;
    }

    public boolean generate(Projection proj) {
        double x, y;
        if (renderType == RENDERTYPE_XY) {
            x = point.x;
            y = point.y;
        } else {
            Point2D p = proj.forward(lat, lon);
            x = p.getX();
            y = p.getY();
            if (renderType == RENDERTYPE_OFFSET && point != null) {
                x += point.x;
                y += point.y;
            }
        }
        lines = data.split("\n");
        LineMetrics lm = font.getLineMetrics(data, FRC);
        float lh = lm.getHeight();
        float h = lines.length * lh;
        double top = baseline == BASELINE_TOP ? y : baseline == BASELINE_MIDDLE ? y - h / 2 : y - lm.getAscent();
        lineX = new float[lines.length];
        lineY = new float[lines.length];
        Rectangle2D box = null;
        for (int i = 0; i < lines.length; i++) {
            double w = font.getStringBounds(lines[i], FRC).getWidth();
            lineX[i] = (float) (justify == JUSTIFY_CENTER ? x - w / 2 : justify == JUSTIFY_RIGHT ? x - w : x);
            lineY[i] = (float) (top + lm.getAscent() + i * lh);
            Rectangle2D r = new Rectangle2D.Double(lineX[i], top + i * lh, w, lh);
            box = box == null ? r : box.createUnion(r);
        }
        shape = box;
        setNeedToRegenerate(false);
        return true;
    }

    public void render(Graphics g) {
        if (shape == null || getNeedToRegenerate())
            return;
        Graphics2D g2 = (Graphics2D) g;
        if (fillPaint != clear) {
            g2.setPaint(fillPaint);
            g2.fill(shape);
        }
        g2.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            if (matte != null) {
                g2.setColor(matte);
                for (int d = 0; d < 4; d++)
                    g2.drawString(lines[i], lineX[i] + (d - 1) % 2, lineY[i] + (d - 2) % 2);
            }
            g2.setPaint(linePaint);
            g2.drawString(lines[i], lineX[i], lineY[i]);
        }
    }
}

// Stand-in for OpenMap's MapBean: only the members this project calls, written from its callers.
package com.bbn.openmap;

import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * The map: a component showing its layers (child components covering it, background layers at
 * the bottom) in its Mercator projection, sized to the component. Each layer gets a copy of the
 * projection whenever it changes.
 */
public class MapBean extends JComponent {
    protected final Mercator projection = new Mercator(new LatLonPoint.Double(0, 0), 20000000f, 640, 480);

    public MapBean() {
        setPreferredSize(new Dimension(projection.getWidth(), projection.getHeight()));
        setBackground(Color.white);
        setOpaque(true);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                projection.setWidth(getWidth());
                projection.setHeight(getHeight());
                fireProjectionChanged();
            }
        });
    }

    public Projection getProjection() {
        return projection;
    }

    public void setCenter(LatLonPoint center) {
        projection.setCenter(center);
        fireProjectionChanged();
    }

    public void setScale(float scale) {
        projection.setScale(scale);
        fireProjectionChanged();
    }

    protected void addImpl(Component comp, Object constraints, int index) {
        boolean top = comp instanceof Layer && !((Layer) comp).getAddAsBackground();
        super.addImpl(comp, constraints, top ? 0 : index);
        comp.setBounds(0, 0, getWidth(), getHeight());
        if (comp instanceof Layer)
            ((Layer) comp).setProjection(projection.makeClone());
    }

    protected void fireProjectionChanged() {
        for (Component c : getComponents()) {
            c.setBounds(0, 0, getWidth(), getHeight());
            if (c instanceof Layer)
                ((Layer) c).setProjection(projection.makeClone());
        }
        repaint();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}

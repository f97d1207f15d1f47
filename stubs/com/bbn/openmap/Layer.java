// Stand-in for OpenMap's Layer: only the members this project calls, written from its callers.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * A map layer: a transparent Swing component laid over the MapBean, configured from properties
 * under its prefix, drawing its data in the projection the map gives it.
 */
public abstract class Layer extends JComponent implements ActionListener {
    protected Projection projection;
    private String propertyPrefix;
    private boolean addAsBackground;

    /** Keeps the prefix; "prefix.prettyName" becomes the layer name. */
    public void setProperties(String prefix, Properties props) {
        propertyPrefix = prefix;
        String name = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + "prettyName");
        if (name != null)
            setName(name);
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    /** Writes "prefix.class" and, when set, "prefix.prettyName", so the layer can be made again. */
    public Properties getProperties(Properties props) {
        if (props == null)
            props = new Properties();
        String prefix = PropUtils.getScopedPropertyPrefix(propertyPrefix);
        props.put(prefix + "class", getClass().getName());
        if (getName() != null)
            props.put(prefix + "prettyName", getName());
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        return list == null ? new Properties() : list;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Called by the map when its projection changes. */
    public void setProjection(Projection proj) {
        projection = proj;
        projectionChanged();
    }

    protected void projectionChanged() {
    }

    /** Draws the layer's data for proj into g, now, off screen. */
    public void renderDataForProjection(Projection proj, Graphics g) {
    }

    public Component getGUI() {
        return null;
    }

    public void setAddAsBackground(boolean value) {
        addAsBackground = value;
    }

    public boolean getAddAsBackground() {
        return addAsBackground;
    }

    public void actionPerformed(ActionEvent e) {
    }
}

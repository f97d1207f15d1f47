// Stand-in for OpenMap's LayerHandler: only the members this project calls, written from its callers.
package com.bbn.openmap;

import com.bbn.openmap.util.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/** Makes layers from properties. As a MapHandler component it does nothing more. */
public class LayerHandler {
    /**
     * One layer for each marker name in layerNames: the class named by "name.class" is made with
     * its no-argument constructor and given setProperties(name, props); it is visible when the
     * name is also in startupLayers. A name without a class, or a layer that fails to build, is
     * reported and left out.
     */
    public static Layer[] getLayers(Vector<String> layerNames, Vector<String> startupLayers, Properties props) {
        List<Layer> layers = new ArrayList<Layer>();
        for (String name : layerNames) {
            String className = props.getProperty(name + ".class");
            if (className == null) {
                System.err.println("LayerHandler: no " + name + ".class property, layer skipped");
                continue;
            }
            try {
                Layer layer = (Layer) Class.forName(className).getDeclaredConstructor().newInstance();
                layer.setProperties(name, props);
                layer.setVisible(startupLayers.contains(name));
                layers.add(layer);
                if (Debug.debugging("layerhandler"))
                    System.out.println("LayerHandler: made " + className + " for " + name);
            } catch (Exception e) {
                System.err.println("LayerHandler: layer " + name + " (" + className + ") not made");
                e.printStackTrace();
            }
        }
        return layers.toArray(new Layer[0]);
    }
}

// Stand-in for GDAL's Java bindings (org.gdal.ogr.Layer): only the members this project calls,
// handed on to dk.sybemex.s57.S57Layer.
package org.gdal.ogr;

import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.S57Layer;

public class Layer {

	private final S57Layer layer;

	Layer(S57Layer layer) {
		this.layer = layer;
	}

	public void ResetReading() {
		layer.ResetReading();
	}

	public Feature GetNextFeature() {
		OGRFeature feature = layer.GetNextFeature();
		return feature == null ? null : new Feature(feature);
	}

	public FeatureDefn GetLayerDefn() {
		return new FeatureDefn(layer.GetLayerDefn());
	}

	public void delete() {
	}
}

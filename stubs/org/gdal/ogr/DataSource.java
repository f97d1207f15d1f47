// Stand-in for GDAL's Java bindings (org.gdal.ogr.DataSource): only the members this project
// calls, handed on to dk.sybemex.s57.S57DataSource.
package org.gdal.ogr;

import dk.sybemex.s57.S57DataSource;
import dk.sybemex.s57.S57Layer;

public class DataSource {

	private final S57DataSource source;

	DataSource(S57DataSource source) {
		this.source = source;
	}

	public int GetLayerCount() {
		return source.GetLayerCount();
	}

	public Layer GetLayerByIndex(int i) {
		return new Layer(source.GetLayerByIndex(i));
	}

	public Layer GetLayerByName(String name) {
		S57Layer layer = source.GetLayerByName(name);
		return layer == null ? null : new Layer(layer);
	}

	public void delete() {
		source.close();
	}
}

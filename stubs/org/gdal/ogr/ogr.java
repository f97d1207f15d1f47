// Stand-in for GDAL's Java bindings (org.gdal.ogr), whose native library no registry here serves:
// only the members this project calls. It hands the real work on to the project's own S-57 reader
// (dk.sybemex.s57.S57DataSource).
package org.gdal.ogr;

import dk.sybemex.s57.S57DataSource;

import java.io.File;

public class ogr {

	/**
	 * The only driver is the project's own S-57 reader, which needs no registration.
	 */
	public static void RegisterAll() {
	}

	/**
	 * Opens an S-57 cell read-only; null when the file is missing or holds no layer.
	 */
	public static DataSource Open(String fileName, int update) {
		if (!new File(fileName).isFile()) {
			return null;
		}
		S57DataSource source = new S57DataSource();
		source.Open(fileName, update);
		return source.GetLayerCount() == 0 ? null : new DataSource(source);
	}
}

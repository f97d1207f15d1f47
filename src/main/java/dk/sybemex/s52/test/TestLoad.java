/*
 * Loads S-57 cells found through a catalog cache and times how long each takes to load. For every
 * feature it picks a presentation lookup by geometry type and converts the geometry into S52Poly
 * objects, which go into an S57CellSpatialIndex. loadCellSpatial hands the current feature and
 * lookup to addObjectSpatial through instance fields, so loads on one instance must not overlap;
 * the threaded variant gives each task its own TestLoad. Timings are gathered in a set ordered by
 * load time.
 */
package dk.sybemex.s52.test;

import dk.sybemex.enc.repository.Repository;
import dk.sybemex.s52.presentation.S52PresentationLibrary;
import dk.sybemex.s52.pure.presentation.S52Poly;
import dk.sybemex.s52.pure.presentation.S57CellSpatialIndex;
import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRFeatureDefn;
import dk.sybemex.s57.OGRGeometry;
import dk.sybemex.s57.OGRwkbGeometryType;
import dk.sybemex.s57.S57DataSource;
import dk.sybemex.s57.S57Layer;
import dk.sybemex.s57.cache.S57CatalogFileCache;
import dk.sybemex.s57.cache.S57CellMetaInfo;

import java.io.File;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

public class TestLoad extends TestCase {
	/**
	 * stop replaces the start timestamp with the elapsed milliseconds, so time is meaningful only
	 * after a start followed by a stop.
	 */
	static class Prof {
		String me;
		long time;

		Prof(String name) {
			me = name;
		}

		void start() {
			time = System.currentTimeMillis();
		}

		Prof stop() {
			time = System.currentTimeMillis() - time;
			return this;
		}

		void print() {
			System.out.println(me + " time: " + time + " ms");
		}

		public String toString() {
			return me + " time: " + time + " ms";
		}
	}

	private static final Logger log = Logger.getLogger(TestLoad.class.getName());

	public static class PerfRecording implements Comparable<PerfRecording> {
		long time;
		String file;
		long size;

		public PerfRecording(long t, String n, long kb) {
			time = t;
			file = n;
			size = kb;
		}

		/**
		 * Orders by time alone, so a TreeSet treats two recordings with equal times as duplicates
		 * and keeps only the first.
		 */
		public int compareTo(PerfRecording o) {
			if (o.time > time)
				return -1;
			else if (o.time < time)
				return 1;
			return 0;
		}

		public String toString() {
			return file + " " + time + " " + size + "kb";
		}
	}

	/**
	 * Set by loadCellSpatial for each feature and read by addObjectSpatial.
	 */
	private S52PresentationLibrary.S52_LUP currentLUP = null;
	private S52PresentationLibrary pLib;
	private OGRFeature currentFeature;
	
	public void testLoadAndGenerate() {
		SortedSet<PerfRecording> recordings = new TreeSet<PerfRecording>();
		Repository.rootDir = new File("/opt/Mapdata/sampleco/test2/");
		pLib = new S52PresentationLibrary("/data/Pslb03_3.dai");

		String[] s57paths = { "/opt/s57/03B005/ENC_ROOT/CATALOG.031", "/opt/s57/03B005/DE/ENC_ROOT/CATALOG.031" };
		String[] s63paths = { "/opt/Mapdata/sampleco/test2/ENC_ROOT/CATALOG.031" };
		// load all files that are found in the paths provided
		List<S57CellMetaInfo> files = new S57CatalogFileCache().loadCells(null, s63paths).getFilesSorted();

		int i = 0;
		Prof prof = new Prof("Load Test ");
		for (S57CellMetaInfo metaInfo : files) {
			// Only the cell whose path ends with this name is loaded; every other cell is skipped.
			if (!metaInfo.filePath.endsWith("1I2SAVR8.000")) {
				continue;
			}
			prof.start();
			loadCellSpatial(metaInfo.filePath, metaInfo.isS63());
			File f = new File(metaInfo.filePath);
			// prof.stop() runs inside this message, so prof.time already holds the elapsed time
			// when the recording is made below; i counts loaded cells, while files.size() counts
			// all cells.
			System.err.println("Checking " + metaInfo.filePath + " " + i++ + " of " + files.size() + " took "
					+ prof.stop() + " size " + (f.length() / 1024) + "kb");
			recordings.add(new PerfRecording(prof.time, metaInfo.filePath, (f.length() / 1024)));
		}
		for (PerfRecording r : recordings) {
			System.out.println("" + r);
		}
	}

	protected S57CellSpatialIndex loadCellSpatial(String filePath, boolean isS63) {
		S57CellSpatialIndex cellContents = new S57CellSpatialIndex();
		String path = filePath;
		S57DataSource data = null;
		try {
			if (isS63) {
				path = Repository.getInstance().getDecryptedFile(new File(path));
			}
			// An empty decrypted path returns an empty index; the finally block still runs.
			if (path.equals("")) {
				return cellContents;
			}
			data = new S57DataSource();
			data.Open(path, 0);

			for (int i = 0; i < data.GetLayerCount(); i++) {
				S57Layer layer = data.GetLayerByIndex(i);
				OGRFeature feature = null;
				while ((feature = layer.GetNextFeature()) != null) {
					OGRGeometry geom = feature.GetGeometryRef();
					// currentFeature is set before the null-geometry check, so a skipped feature
					// still replaces it.
					currentFeature = feature;
					if (geom == null)
						continue;

					OGRFeatureDefn featureDef = feature.getDefnRef();
					String featureName = featureDef.GetName();
					int geoType = geom.getGeometryType();
					if (log.isDebugEnabled()) {
						log.debug("featureName=" + featureName + " type=" + geoType + " RCID="
								+ feature.GetFieldAsString(0));
					}
					// Point types use the simplified point table, line strings the line table and
					// polygons the plain area table; _lookUpLUP then refines the entry for the
					// feature. Any other type leaves currentLUP null, so the feature is skipped
					// below.
					if (OGRwkbGeometryType.wkbPoint25D.getNumber() == geoType
							|| geoType == OGRwkbGeometryType.wkbPoint.getNumber()
							|| geoType == OGRwkbGeometryType.wkbMultiPoint.getNumber()) {
						currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_PT_SIMPL).get(featureName);
						currentLUP = pLib._lookUpLUP(currentLUP, feature);
					} else if (geoType == OGRwkbGeometryType.wkbLineString.getNumber()) {
						currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_LINE).get(featureName);
						currentLUP = pLib._lookUpLUP(currentLUP, feature);
					} else if (geoType == OGRwkbGeometryType.wkbPolygon.getNumber()) {
						currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_AREA_PLN).get(featureName);
						currentLUP = pLib._lookUpLUP(currentLUP, feature);
					} else {
						log.error("Unhandled geo type=" + geoType + " " + OGRwkbGeometryType.wkbMultiPoint);
					}
					if (currentLUP == null) {
						log.warn(String.format("null lup for %s feature is %s. Skipping", featureName, feature));
						continue;
					}
					addObjectSpatial(geom, cellContents);
					// Cleared so a later feature that gets no lookup is not added with this one's.
					currentLUP = null;
				}
			}
		} finally {
			// Removes the decrypted copy and closes the source even when loading throws.
			if (isS63) {
				Repository.getInstance().removeDecryptedFile(path);
			}
			if (data != null)
				data.close();
		}
		return cellContents;
	}

	/**
	 * Copies coordinates as y,x pairs; a point at x=8.37, y=53.31 becomes {53.31, 8.37}.
	 */
	private void addObjectSpatial(OGRGeometry geom, S57CellSpatialIndex spatialIndex) {
		int eType = geom.getGeometryType();
		if (currentLUP == null || currentFeature == null)
			log.error("etype=" + eType + " currentLUP=NULL!!!!!!!!!!!!");

		if (S52Poly.isPoint(currentFeature)) {
			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;
			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);
				latlons[j++] = y;
				latlons[j++] = x;
			}
			S52Poly g = new S52Poly(latlons, currentLUP, false, currentFeature, pLib);
			log.debug("addig s57 to poly for " + currentLUP);
			spatialIndex.add(g);
		} else if (OGRwkbGeometryType.wkbLineString25D.getNumber() == eType
				|| OGRwkbGeometryType.wkbLineString.getNumber() == eType) {
			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;
			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);
				double z = geom.GetZ(i);
				// Line coordinates pass through float before being stored, so they keep only float
				// precision.
				latlons[j++] = (float) y;
				latlons[j++] = (float) x;
			}
			S52Poly g = new S52Poly(latlons, currentLUP, true, currentFeature, pLib);
			log.debug("addig s57 to poly for " + currentLUP);
			spatialIndex.add(g);

		} else if (OGRwkbGeometryType.wkbPolygon25D.getNumber() == eType
				|| OGRwkbGeometryType.wkbPolygon.getNumber() == eType) {
			// Only ring 0 is converted; a polygon with no rings adds nothing.
			int nRingCount = geom.GetGeometryCount();
			// only the first ring is used
			int iRing = 0;
			if (iRing < nRingCount) {
				OGRGeometry geometry = geom.GetGeometryRef(iRing);
				double[] latlons = new double[geometry.GetPointCount() * 2];
				int j = 0;
				for (int i = 0; i < geometry.GetPointCount(); i++) {
					double x = geometry.GetX(i);
					double y = geometry.GetY(i);
					double z = geometry.GetZ(i);
					if (z > 0) {
						log.error("z=" + z);
					}
					latlons[j++] = (float) y;
					latlons[j++] = (float) x;
				}
				S52Poly g = new S52Poly(latlons, currentLUP, true, currentFeature, pLib);
				log.debug("addig s57 to poly for " + currentLUP + " RCID=" + currentFeature.GetFieldAsString("RCID"));
				g.setFeature(currentFeature);
				spatialIndex.add(g);
			}

		} else if (OGRwkbGeometryType.wkbGeometryCollection.getNumber() == eType
				|| OGRwkbGeometryType.wkbMultiLineString.getNumber() == eType
				|| OGRwkbGeometryType.wkbMultiPoint.getNumber() == eType) {
			// Each member becomes its own S52Poly, and the z of its last point is passed on, or -1
			// when the member has no points.
			int nRingCount = geom.GetGeometryCount();
			for (int iRing = 0; iRing < nRingCount; iRing++) {
				OGRGeometry geometry = geom.GetGeometryRef(iRing);
				double[] latlons = new double[geometry.GetPointCount() * 2];

				float z = -1;
				int j = 0;
				for (int i = 0; i < geometry.GetPointCount(); i++) {
					double x = geometry.GetX(i);
					double y = geometry.GetY(i);
					z = (float) geometry.GetZ(i);
					latlons[j++] = y;
					latlons[j++] = x;
				}
				S52Poly g = new S52Poly(latlons, currentLUP, true, currentFeature, z, pLib);
				spatialIndex.add(g);
			}
		} else {
			// Every other type is only logged, and wkbNone is not logged at all.
			if (OGRwkbGeometryType.wkbNone.getNumber() != eType)
				log.debug("invalid object type GVSHAPE_??? = " + eType);
		}
	}

	/**
	 * The name does not start with "test", so JUnit 3 does not run it. It loads every cell on a
	 * pool of five threads and records each cell's time.
	 */
	public void XtestLoadAndGenerateThreaded() {
		SortedSet<PerfRecording> recordings = new TreeSet<PerfRecording>();

		ExecutorService threadExecutor = Executors.newFixedThreadPool(5);

		Repository.rootDir = new File("/opt/Mapdata/sampleco/test2/");
		pLib = new S52PresentationLibrary("/data/Pslb03_3.dai");

		String[] s57paths = { "/opt/s57/03B005/ENC_ROOT/CATALOG.031", "/opt/s57/03B005/DE/ENC_ROOT/CATALOG.031" };
		String[] s63paths = { "/opt/Mapdata/sampleco/test2/ENC_ROOT/CATALOG.031" };
		// load all files that are found in the paths provided
		List<S57CellMetaInfo> files = new S57CatalogFileCache().loadCells(s57paths, null).getFilesSorted();

		int i = 0;
		Prof prof = new Prof("Load Test ");

		for (final S57CellMetaInfo metaInfo : files) {
			class CellLoader implements Runnable {
				S57CellMetaInfo metaInfo;

				CellLoader(S57CellMetaInfo metaInfo) {
					this.metaInfo = metaInfo;
				}

				public void run() {
					System.out.println("Running");

					// A loader of its own, as loadCellSpatial keeps the current feature and LUP in fields.
					TestLoad loader = new TestLoad();
					// Each task gets a fresh loader but shares this presentation library.
					loader.pLib = pLib;
					Prof cellProf = new Prof(metaInfo.filePath);
					cellProf.start();
					loader.loadCellSpatial(metaInfo.filePath, metaInfo.isS63());
					// The TreeSet is not synchronized itself, so every task locks on it before
					// adding.
					synchronized (recordings) {
						recordings.add(new PerfRecording(cellProf.stop().time, metaInfo.filePath, new File(metaInfo.filePath).length() / 1024));
					}
				}
			}
			threadExecutor.execute(new CellLoader(metaInfo));

		}
		// No new tasks are accepted; results are printed after all tasks finish or after 600
		// seconds pass.
		threadExecutor.shutdown();
		try {
			threadExecutor.awaitTermination(600, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		for (PerfRecording r : recordings) {
			System.out.println("" + r);
		}
	}
}

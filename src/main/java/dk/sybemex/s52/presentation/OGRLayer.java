/*
 * Renders S-57 and S-63 nautical chart cells as an OpenMap layer, reading them through GDAL/OGR
 * and styling them with an S-52 presentation library. setProperties turns comma-separated chart
 * paths into a sorted list of cell metadata. prepare indexes those cells in an STR-tree, queries
 * it with the view's bounding box and walks cell scale levels from the one matching the map scale
 * down to 1, adding cached per-cell graphics until a cell covers the screen. Cell loading sets the
 * shared fields currentLUP and currentFeature for each feature before calling addObject or
 * addObjectSpatial, which turn the geometry into S52Poly graphics.
 */
package dk.sybemex.s52.presentation;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoRegion;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.PropUtils;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.SpatialIndex;
import com.vividsolutions.jts.index.strtree.STRtree;

import dk.sybemex.enc.repository.Repository;
import dk.sybemex.s52.presentation.utils.OGRUtils;
import dk.sybemex.s52.pure.presentation.S52Layer;
import dk.sybemex.s57.cache.S57CellMetaInfo;
import dk.sybemex.s57.cache.S57DataCache;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.ogr.ogrConstants;

/**
 * OGR based S57/S63 chart layer
 * 
 * Example params:
 * 
prefix.layer1=dk.sybemex.s52.presentation.OGRLayer
prefix.layer1.class=dk.sybemex.s52.presentation.OGRLayer
prefix.layer1.prettyName=TestenC
prefix.layer1.s57PathLocation=/WORK/Prog/gv/testdata/s57/testOrkney/
prefix.layer1.s63PathLocation=/WORK/Prog/gv/testdata/charts/ab_chart
prefix.layer1.certLocation=/WORK/Prog/gv/testdata/charts/ab_certs

 *
 */
public class OGRLayer extends OMGraphicHandlerLayer {
	/**
	 * Logger for this class
	 */
	private static final Logger log = Logger.getLogger(OGRLayer.class.getName());

	private String dummy = "";

	/**
	 * Per-feature state shared by the cell loaders and the add methods. It is set just before each
	 * add call, and currentLUP is reset to null after every added feature.
	 */
	S52PresentationLibrary.S52_LUP currentLUP = null;
	Feature currentFeature = null;

	/**
	 * A 10 by 10 grid of buckets, indexed first by display priority (DPRI) and then by feature
	 * type (FTYP). addToDisplayPriorityList fills it, and loadCell drains and clears it for each
	 * cell. Both indices must lie in 0..9.
	 */
	List<List<List<OMGraphic>>> displayPrioList = new ArrayList<List<List<OMGraphic>>>();

	static {
	    // call ogr
		try {
			// On non-Windows systems the GDAL native library is loaded from a fixed file path. A
			// link failure is only logged.
			if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") == -1) {
		    	// FIXME that crap is not portable
				try {
					System.load("/home/user/workspace/S52-Render/lib/linux//libgdal.so.1");
				} catch (UnsatisfiedLinkError e) {
					// Logged only, so the drivers below are still registered.
					log.error("", e);
				}
			}

		    System.out.println("GDAL init... " +
		    			System.getProperty("java.library.path"));
		    // Registers every OGR driver, so ogr.Open can recognise chart files. Any Throwable is
		    // caught, so class loading never fails here.
		    org.gdal.ogr.ogr.RegisterAll();

	    } catch(Throwable e) {
	    	log.error("", e);
	    }
	    // Assigned after the try block, so the list exists even when GDAL setup failed. The
	    // field's later declaration has no initializer, so it does not overwrite this value.
	    depthAreaList = new ArrayList<Feature>();
	}

	/**
	 * Cell metadata from S57DataCache. It is null until setProperties runs, and prepare does no
	 * cell work while it is null.
	 */
	List<S57CellMetaInfo> files;

	public static final String CertFileLocationProperty = "certLocation";
	public static final String S57FileNameProperty = "s57PathLocation";
	public static final String S63FileNameProperty = "s63PathLocation";
	protected String s57startPath = null;

	protected String s63startPath = null;
	protected String certLocation = null;

	OMGraphicList list = null;

	/**
	 * DEPARE and DRGARE polygons collected while loadCell runs. They are kept out of the priority
	 * grid so they can be sorted by DRVAL1 and added before every other graphic.
	 */
	List<S52Poly> deptAreas = new ArrayList<S52Poly>();

	static final int MAX_CELLS_TO_HOLD = 25;
	/**
	 * With accessOrder set to true, each get or put moves an entry to the end. removeEldestEntry
	 * drops the least recently used cell once a put pushes the size past 25.
	 */
	Map<String, OMGraphicList> cellCache = new LinkedHashMap<String, OMGraphicList>(10, 0.75F, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > MAX_CELLS_TO_HOLD;
		}
	};

	/**
	 * Per-cell spatial indexes keyed by file path, filled by extractCoveredData. It follows the
	 * same 25-entry least-recently-used rule.
	 */
	Map<String, S57CellSpatialIndex> cellCacheSpatial = new LinkedHashMap<String, S57CellSpatialIndex>(10, 0.75F, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > MAX_CELLS_TO_HOLD;
		}
	};

	private S52PresentationLibrary pLib;
	
	private S52ViewingGroupPredicate viewGrpFilter = new S52ViewingGroupPredicate(S52ViewingGroup.s52ViewingGroups);
	private S52ViewingGroupPredicate textViewGrpFilter = new S52ViewingGroupPredicate(S52ViewingGroup.s52TextViewingGroups);
	private S52ConfigGUI configGUI;

	/**
	 * Switches on entries 8 and 9 of the static viewing-group array. This affects every user of
	 * that shared array, not just this layer.
	 */
	public OGRLayer() {
		S52ViewingGroup.s52ViewingGroups[8].setTurnedOn(true);
		S52ViewingGroup.s52ViewingGroups[9].setTurnedOn(true);

        // A null index makes the next prepare build it from files.
        regionIndex = null;     

		
		// Creates the 10 by 10 bucket grid, so any DPRI and FTYP value from 0 to 9 has a list
		// ready.
		for (int i=0; i<10; i++) {
			ArrayList<List<OMGraphic>> tNamList = new ArrayList<List<OMGraphic>>();
			
			for (int j=0; j<10; j++){
				tNamList.add(new ArrayList<OMGraphic>());
			}
			displayPrioList.add(tNamList);
		}
		
		// The presentation library file is resolved relative to the working directory.
		pLib = new S52PresentationLibrary("data/Pslb03_3.dai");
		// This panel is what getGUI returns to the host application.
		configGUI = new S52ConfigGUI(S52ViewingGroup.s52ViewingGroups, S52ViewingGroup.s52TextViewingGroups,
				null, pLib, (S52Layer)null);
	}

	/**
	 * Reads the three keys under the layer's scoped prefix, so with prefix "layer1" it looks up
	 * "layer1.s57PathLocation" and the others.
	 */
	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);

		String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);

		s57startPath = props.getProperty(realPrefix
				+ S57FileNameProperty);

		s63startPath = props.getProperty(realPrefix
				+ S63FileNameProperty);

		certLocation = props.getProperty(realPrefix + CertFileLocationProperty);
		
		// Sets a static root directory on Repository, which S-63 decryption in loadCell and
		// loadCellSpatial relies on.
		if (certLocation != null) {
			dk.sybemex.enc.repository.Repository.rootDir = new File(certLocation);
		}
		
		// Paths are comma separated, so "a/,b/" gives two entries. An absent property passes null
		// to S57DataCache.
		String[] s57paths = null;
		if (s57startPath != null) {
			s57paths = s57startPath.split(",");
		}

		String[] s63paths = null;
		if (s63startPath != null) {
			s63paths = s63startPath.split(",");
		}

        // The STR-tree cannot take insertions after its first query, so a new file list needs a
        // fresh tree.
        files = new S57DataCache(s57paths, s63paths).getFilesSorted();
        // The next prepare builds the index again from these files.
        regionIndex = null;
		
		// Changes the dismiss delay on Swing's shared tooltip manager to 10 seconds, which affects
		// every tooltip in the application.
		ToolTipManager.sharedInstance().setDismissDelay(10000);
	}

	/**
	 * Places a graphic into the bucket chosen by its lookup. For example, DPRI 3 and FTYP 2 goes
	 * to displayPrioList.get(3).get(2). Depth and dredged areas go to deptAreas instead.
	 */
	void addToDisplayPriorityList(S52PresentationLibrary.S52_LUP lup, S52Poly poly) {
		log.debug("\nadding prio=" + lup.DPRI.v + "(" + lup.DPRI + ")" 
				  + " type="	+ lup.FTYP.v + "(" + lup.FTYP + ")");
		// add DEPARE and DRGARE to separate list so we can sort them
		FeatureDefn feature_defn = poly.getFeature()
				.GetDefnRef();
		String featureName = feature_defn.GetName();
		
		if (!featureName.equals("DEPARE") && !featureName.equals("DRGARE")) {
			List<List<OMGraphic>> diPrioriList = displayPrioList.get(lup.DPRI.v);
			diPrioriList.get(lup.FTYP.v).add(poly);
		} else {
			deptAreas.add(poly);
		}
		
		// do labels
		for (S52Text txt : poly.getLables()) {
			// Every label of the polygon is placed in bucket [8][5] regardless of its owner's
			// priority, so labels are drawn above lower-priority graphics.
			List<List<OMGraphic>> diPrioriList = displayPrioList.get(8);
			diPrioriList.get(5).add(txt);
		}
	}

	/**
	 * Converts one OGR geometry of currentFeature into S52Poly graphics, using currentLUP, and
	 * hands them to addToDisplayPriorityList. Missing state is only logged, and processing
	 * continues.
	 */
	private void addObject(Geometry geom) {
		int eType = geom.GetGeometryType();
		
		if (currentLUP == null || currentFeature == null) {
			log.error("etype=" + eType + " currentLUP=NULL!!!!!!!!!!!!");
		}

		// The point test looks at the feature, not the geometry type, so it takes precedence over
		// the type branches below.
		if (OGRUtils.isPoint(currentFeature)) {
			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;

			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);

				// OGR gives x as longitude and y as latitude. Pairs are stored latitude first, so
				// a point at lon 3.5, lat 58.9 becomes {58.9, 3.5}.
				latlons[j++] = y;
				latlons[j++] = x;
			}

			S52Poly g = new S52Poly(latlons, currentLUP, false, this.currentFeature, pLib);
			log.debug("addig s57 to poly for " + currentLUP);
			
			addToDisplayPriorityList(currentLUP, g);
			
		} else if (ogrConstants.wkbLineString25D == eType
				|| ogrConstants.wkbLineString == eType) {
			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;

			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);
				double z = geom.GetZ(i);

				latlons[j++] = (float) y;
				latlons[j++] = (float) x;
			}

			S52Poly g = new S52Poly(latlons, currentLUP, true, this.currentFeature, pLib);
			log.debug("addig s57 to poly for " + currentLUP);
			addToDisplayPriorityList(currentLUP, g);

		} else if (ogrConstants.wkbPolygon25D == eType || ogrConstants.wkbPolygon == eType) {
			// Each ring is a nested geometry with its own point list.
			int nRingCount = geom.GetGeometryCount();

			// only the first (outer) ring is used
			for (int iRing = 0; iRing < 1 && iRing < nRingCount; iRing++) {
				Geometry nestedGeom = geom.GetGeometryRef(iRing);

				double[] latlons = new double[nestedGeom.GetPointCount() * 2];
				int j = 0;

				for (int i = 0; i < nestedGeom.GetPointCount(); i++) {
					double x = nestedGeom.GetX(i);
					double y = nestedGeom.GetY(i);
					double z = nestedGeom.GetZ(i);

					if (z > 0) {
						log.error("z=" + z);
					}

					latlons[j++] = (float) y;
					latlons[j++] = (float) x;
				}

				nestedGeom.delete();

				S52Poly g = new S52Poly(latlons, currentLUP, true, this.currentFeature, pLib);
				log.debug("addig s57 to poly for " + currentLUP + " RCID=" + this.currentFeature.GetFieldAsString("RCID"));
				g.setFeature(this.currentFeature);
				addToDisplayPriorityList(currentLUP, g);
			}

		} else if (ogrConstants.wkbGeometryCollection == eType || ogrConstants.wkbMultiLineString == eType 
				   || ogrConstants.wkbMultiPoint == eType) {
			// Each part of the collection becomes its own S52Poly. Its z value is passed to the
			// constructor.
			int nRingCount = geom.GetGeometryCount();

			for (int iRing = 0; iRing < nRingCount; iRing++) {
				Geometry nestedGeom = geom.GetGeometryRef(iRing);

				double[] latlons = new double[nestedGeom.GetPointCount() * 2];
				int j = 0;
				// A part with no points keeps z at -1 and leaves an empty coordinate array.
				float z = -1f;

				// only the first point of each part is read
				int i = 0;
				if (i < nestedGeom.GetPointCount()) {
					double x = nestedGeom.GetX(i);
					double y = nestedGeom.GetY(i);
					z = (float) nestedGeom.GetZ(i);

					latlons[j++] = (float) y;
					latlons[j++] = (float) x;
				}

				nestedGeom.delete();

				S52Poly g = new S52Poly(latlons, currentLUP, true, this.currentFeature, z, pLib);
				log.debug("addig s57 to poly for " + currentLUP);
				addToDisplayPriorityList(currentLUP, g);
			}
		} else if (ogrConstants.wkbNone != eType) {
			log.debug("invalid object type GVSHAPE_??? = " + eType);
		}
	}

	/**
	 * Appends every feature of the DEPARE and DRGARE layers to the static depthAreaList.
	 * ResetReading rewinds each layer so that later reads start from its first feature again.
	 */
	private void loadAux(DataSource data) {
		Layer depare = data.GetLayerByName("DEPARE");
		if (null != depare) {
			Feature feature = null;
			while ((feature = depare.GetNextFeature()) != null) {
				OGRLayer.depthAreaList.add(feature);
			}
			depare.ResetReading();
		}
		Layer drgare = data.GetLayerByName("DRGARE");
		if (null != drgare) {
			Feature feature = null;
			while ((feature = drgare.GetNextFeature()) != null) {
				OGRLayer.depthAreaList.add(feature);
			}
			drgare.ResetReading();
		}
	}

	/**
	 * Used by feature data retrival functions.
	 */
	public static List<Feature> depthAreaList;

	public static List<Feature> ogrTouche(Feature geoData, S52PresentationLibrary.S52_Obj_t featureType) {
		List<Feature> result = new ArrayList<Feature>();

		int i = 0;
		Geometry geom = geoData.GetGeometryRef();
		if (null == geom) {
			log
					.error("FATAL ERROR: null geometry .. exiting\n");
			return result;
		}

		return result;
	}

	/**
	 * Writes the three layer keys under the scoped prefix. PropUtils.unnull writes an empty string
	 * for a null path, so every key is always present.
	 */
	public Properties getProperties(Properties getList) {
		if (getList == null) {
			getList = new Properties();
		}

		getList = super.getProperties(getList);
		String prefix = PropUtils.getScopedPropertyPrefix(this);

		System.out.println("adding " + prefix + S57FileNameProperty);
		getList.put(prefix + S57FileNameProperty, PropUtils
				.unnull(s57startPath));

		System.out.println("adding " + prefix + S63FileNameProperty);
		getList.put(prefix + S63FileNameProperty, PropUtils
				.unnull(s63startPath));

		System.out.println("adding " + prefix + CertFileLocationProperty);
		getList.put(prefix + CertFileLocationProperty, PropUtils
				.unnull(certLocation));

		return getList;
	}

	public Properties getPropertyInfo(Properties list) {
		list = super.getPropertyInfo(list);
		return list;
	}


	/**
	 * Marking every S52Poly as highlightable is what lets OpenMap request getToolTipTextFor for
	 * it.
	 */
	public boolean isHighlightable(OMGraphic omg) {
		if (omg instanceof S52Poly) {
			return true;
		}
		
		return super.isHighlightable(omg);
	}

	/**
	 * Builds an HTML tooltip from the feature class name, the lookup's INST field and an attribute
	 * dump from OGRUtils. Any other graphic gets a plain-text fallback.
	 */
	public String getToolTipTextFor(OMGraphic omg) {
		if (omg instanceof S52Poly) {
			S52Poly poly = (S52Poly) omg;

			return "<html>" + poly.getFeature().GetDefnRef().GetName() + "</br>" + poly.lup.INST + "</br>" +
		        OGRUtils.dumpFeatureData(poly.getFeature()) + "</html>";
		}

		return "NO text for " + omg;
	}

	/**
	 * The timing is logged at error level, so it appears whenever error logging is enabled.
	 */
	public void paint(Graphics g) {
		long start = System.currentTimeMillis();

		super.paint(g);
		
		log.error("\npaint took " + (System.currentTimeMillis() - start) + " msecs");
	}

	
    /**
     * Spatial index over the known cells, built on first call to prepare.
     */
    SpatialIndex regionIndex;
    
	/**
	 * Synchronized on the layer, like loadCell and loadCellSpatial, so only one thread rebuilds
	 * the graphics or loads cells at a time. The existing list is reused and cleared rather than
	 * replaced.
	 */
	public synchronized OMGraphicList prepare() {
		OMGraphicList list = getList(); // List of map list

		if (list == null) {
			list = new OMGraphicList();
		} else {
			list.clear();
		}

		Projection proj = getProjection();

		LatLonPoint ulp = (LatLonPoint) proj.getUpperLeft();
		LatLonPoint lrp = (LatLonPoint) proj.getLowerRight();

		// A closed ring of lat/lon pairs around the view: upper-left, upper-right, lower-right,
		// lower-left and back to upper-left.
		double ext[] = { 
			   ulp.getLatitude(),   ulp.getLongitude(),
			   ulp.getLatitude(),  lrp.getLongitude(),
			   lrp.getLatitude(),  lrp.getLongitude(),
			   lrp.getLatitude(),  ulp.getLongitude(),
			   ulp.getLatitude(),   ulp.getLongitude()
			};
		
		if (files != null) {
			// The index is built from files at the first prepare after setProperties.
			if (regionIndex == null) {
                // All cells are inserted before the first query, because the STR-tree builds
                // itself on that query and accepts no inserts afterwards.
                regionIndex = new STRtree();

                for (S57CellMetaInfo info : files) {
                    regionIndex.insert(info.getEnvelope(), info);
                }
			}
			
            int scaleLevel = scaleCellLevel();
            int optimalCellScaleLevel = scaleLevel;
            
            Geo[] prjPoints = new GeoRegion.Impl(ext).getPoints().toPointArray();

            boolean screenCoveredCompletelyByCell = false;
            
            // The envelope puts latitude on the x axis and longitude on the y axis. The cells'
            // envelopes must use the same order for hits to match.
            List hits = regionIndex.query(new Envelope(ulp.getLatitude(),lrp.getLatitude(),ulp.getLongitude(),lrp.getLongitude()));
            
            log.error("cells inside " + hits.size());

            if (log.isDebugEnabled()) {
                for (Object o : hits) {
	                S57CellMetaInfo info = (S57CellMetaInfo) o;
	                
	                log.debug(info.filePath + " " + info.getEnvelope());
	            }
            }
            
            // The path's x is latitude, matching the axis order that the cell regions are tested
            // against in extractCoveredData.
            Rectangle2D projBbox = makePoly(prjPoints).getBounds2D();
            
            // The scale is passed to the viewing-group filter, so cell lists are filtered for the
            // current zoom.
            viewGrpFilter.setScale(proj.getScale());

            // first find the 'optimal' cell size
            while ((list.size() == 0 || !screenCoveredCompletelyByCell) && scaleLevel > 0) {
	            // try optimal first
            	log.debug("searching for cells at scale level " + scaleLevel + " cells in list=" + list.size() );
            	// The graphics list grows across levels. For example, at scale 50000 the search
            	// starts at level 4, and if no level-4 cell covers the screen, levels 3, 2 and 1
            	// are added after it. The loop stops once a covering cell is found and the list is
            	// non-empty, or after level 1.
            	screenCoveredCompletelyByCell = extractCoveredData(list, hits, scaleLevel, projBbox, ulp, lrp);
            	log.debug("finished searching for cells at scale level " + scaleLevel + " found " +  list.size() + " cells");
            	
            	scaleLevel--;
            }            	
        }

		// Projects every collected graphic with the current projection, so they can be painted.
		list.generate(proj);

		return list;
	}

	/**
	 * Adds, for each hit at the given level, the part of that cell's spatial index that falls
	 * inside the view and passes both viewing-group filters. A cell is read from disk only on its
	 * first use. The method returns true at the first cell whose region contains the view box, so
	 * later hits of that level are not visited.
	 */
	private boolean extractCoveredData(OMGraphicList list, List hits, int scaleLevel, Rectangle2D projBbox,
			                           LatLonPoint ulp, LatLonPoint lrp) {

		for (Object o : hits) {
			S57CellMetaInfo info = (S57CellMetaInfo) o;
			
			if (info.level == scaleLevel) {
				S57CellSpatialIndex cellList = cellCacheSpatial.get(info.filePath);
			
				if (cellList == null) {
	                cellList = loadCellSpatial(info.filePath, info.isS63());
	                cellCacheSpatial.put(info.filePath, cellList);
				}
				
				log.error("Loading cell " + info.filePath + " level " +  info.level);
				list.add(cellList.getList(ulp.getLatitude(),ulp.getLongitude(),
									  lrp.getLatitude(),lrp.getLongitude(), viewGrpFilter, textViewGrpFilter));

				if (info.getRegion().contains(projBbox)) {
					log.debug("cell " + info.filePath + " covers all screen");
					return true;
				} else {
					log.debug("cell " + info.filePath + " does not cover all sceen");
				}
			} else {
				log.debug("Skipping cell " + info + " cell scale level=" + info.level + " scaleLevel=" + scaleLevel);
			}

		}

		return false;
	}

	/**
	 * Maps the projection's scale to a cell level from 1, the smallest scale, to 6, the largest.
	 * The tests run top-down, so for example scale 50000 fails the first three tests and returns
	 * 4, and scale 5000 returns 6.
	 */
	int scaleCellLevel() {
		Projection p = getProjection();

		float scale = p.getScale();
		
		if (scale >= 1500000) {
			return 1;
		} else if (scale >= 300000 && scale < 1500000) {
			return 2;
		} else if (scale >= 80000 && scale < 3000000) {
			return 3;
		} else if (scale >= 25000 && scale < 80000) {
			return 4;
		} else if (scale >= 7500 && scale < 25000) {
			return 5;
		} else {
			return 6;
		}
	}

	
	/**
	 * Reads a whole cell into one list in drawing order: depth areas first, then the priority
	 * buckets. It relies on deptAreas and displayPrioList being empty on entry, and leaves them
	 * empty when it finishes.
	 */
	protected synchronized OMGraphicList loadCell(String filePath, boolean isS63) {
    	OMGraphicList cellContents = new OMGraphicList();
        DataSource data = null;
        
        try {
	        if (isS63) {
				// An S-63 cell is decrypted to a file first, and the rest of the method reads that
				// file instead. The finally block removes the decrypted file again.
				filePath = dk.sybemex.enc.repository.Repository.getInstance().getDecryptedFile(new File(filePath));
	        }
	        
	    	if (filePath.equals("")) {
	    		return cellContents;
	    	}
	    	
	    	// The 0 flag opens the data source read-only.
	    	data = ogr.Open(filePath, 0);
	    	if (data == null) {
	    		log.error("Could not open " + filePath);
	    		return cellContents;
	    	}
	    	
	        for (int i=0; i<data.GetLayerCount(); i++) {
	            Layer layer = data.GetLayerByIndex(i);
	            
	            Feature feature = null;
	            while ((feature = layer.GetNextFeature()) != null) {
	                Geometry geom = feature.GetGeometryRef();
	                // currentFeature is set before the null-geometry check, so it always names the
	                // latest feature read.
	                this.currentFeature = feature;
	                
	                if (geom != null) {
	                    FeatureDefn featureDef = feature.GetDefnRef();
	                    String featureName = featureDef.GetName();
	                    
	                    int geoType = geom.GetGeometryType();  
	                    log.debug("featureName=" + featureName + " type=" + geoType + " RCID=" + feature.GetFieldAsString(0));
	
	                    // The geometry type picks the lookup table. Any other type, including the
	                    // 25D line and polygon types, leaves currentLUP null, because it is reset
	                    // after every added feature, so the null check below skips that feature.
	                    if (ogrConstants.wkbPoint25D == geoType
	                            || geoType == ogrConstants.wkbPoint
	                            || geoType == ogrConstants.wkbMultiPoint) {
	                        this.currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_PT_SIMPL).get(featureName);
	                        this.currentLUP = pLib._lookUpLUP(currentLUP, feature);
                        } else if (geoType == ogrConstants.wkbLineString) {
	                        this.currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_LINE).get(featureName);
	                        this.currentLUP = pLib._lookUpLUP(currentLUP, feature);
	                    } else if (geoType == ogrConstants.wkbPolygon) {
	                        this.currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_AREA_PLN).get(featureName);
	                        this.currentLUP = pLib._lookUpLUP(currentLUP, feature);
	                    } else {
	                    	log.error("Unhandled geo type=" + geoType + " " + ogrConstants.wkbMultiPoint);
	                    }
	
	                    if (null == currentLUP) {
	                    	log.error(String.format("null lup for %s feature is %s. Skipping", featureName, feature));
	                    	continue;
	                    }
	
	                    // add the object geometry
	                    this.addObject(geom);
	                    currentLUP = null;
	                }
	            }
	        }
	
	        // Sorts ascending by DRVAL1, and the reverse below turns this into descending order.
	        // For example, values 0, 10 and 5 end up as 10, 5, 0, so the shallowest area is added
	        // last and is drawn on top.
	        Collections.sort(deptAreas, new Comparator<S52Poly>() {
	
	            public int compare(S52Poly o1,S52Poly o2) {
	                double dept1 = o1.getFeature().GetFieldAsDouble("DRVAL1");
	                double dept2 = o2.getFeature().GetFieldAsDouble("DRVAL1");
	
	                if (dept1 > dept2) {
	                    return 1;
	                } else if (dept1 == dept2) {
	                    return 0;
	                }
	                
	                return -1;
	            }
	        });
	        
	        // reverse it
	        Collections.reverse(deptAreas);
	        
	        // add dept areas first, then DPRI
	        for (S52Poly p : deptAreas) {
	        	cellContents.add(p);
	        }
	        // deptAreas is instance state shared across cells, so it is cleared for the next load.
	        deptAreas.clear();
	        
	        // Insertion order is: depth areas from the largest DRVAL1 down, then priority 0 to 9,
	        // each with type 0 to 9 and each bucket reversed. The last added is drawn on top.
	        cellContents.setTraverseMode(OMGraphicList.LAST_ADDED_ON_TOP);
	        
	        // add everything to the list in rendering order
	        for (int i=0; i<10; i++) {
	            List<List<OMGraphic>> l = displayPrioList.get(i);
	            
				for (int j=0; j<10; j++){
					List<OMGraphic> ll = l.get(j);
					
					// Reversing each bucket means graphics added earlier to a bucket end up later
					// in the list, and so are drawn above later ones.
					Collections.reverse(ll);
					
					for (OMGraphic p : ll) {
						cellContents.add(p);
					}
					
					// Empties the bucket, so the next cell does not repeat these graphics.
					ll.clear();
				}
	        }
        } finally {
        	if (data != null) {
            // Releases the native data source, including on the early-return paths.
            data.delete();
        	}
        	
	        if (isS63) {
	        	dk.sybemex.enc.repository.Repository.getInstance().removeDecryptedFile(filePath);
	        }
        }
        
        return cellContents;
    }

	/**
	 * Reads a cell like loadCell, but places each graphic in an S57CellSpatialIndex, so a view can
	 * take only the part it needs. No depth-area sorting or bucket ordering is done here.
	 * extractCoveredData caches the result by file path.
	 */
	protected synchronized S57CellSpatialIndex loadCellSpatial(String filePath, boolean isS63) {
		S57CellSpatialIndex cellContents = new S57CellSpatialIndex();
        DataSource data = null;
        
        try {
	        if (isS63) {
				filePath = dk.sybemex.enc.repository.Repository.getInstance().getDecryptedFile(new File(filePath));
	        }
	        
	    	if (filePath.equals("")) {
	    		return cellContents;
	    	}
	    	
	    	data = ogr.Open(filePath, 0);
	    	if (data == null) {
	    		log.error("Could not open " + filePath);
	    		return cellContents;
	    	}
	    	
	        for (int i=0; i<data.GetLayerCount(); i++) {
	            Layer layer = data.GetLayerByIndex(i);
	            
	            Feature feature = null;
	            while ((feature = layer.GetNextFeature()) != null) {
	                Geometry geom = feature.GetGeometryRef();
	                this.currentFeature = feature;
	                
	                if (geom != null) {
	                    FeatureDefn featureDef = feature.GetDefnRef();
	                    String featureName = featureDef.GetName();
	                    
	                    int geoType = geom.GetGeometryType();  
	                    log.debug("featureName=" + featureName + " type=" + geoType + " RCID=" + feature.GetFieldAsString(0));
	
	                    if (ogrConstants.wkbPoint25D == geoType
	                            || geoType == ogrConstants.wkbPoint
	                            || geoType == ogrConstants.wkbMultiPoint) {
	                        this.currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_PT_SIMPL).get(featureName);
	                        this.currentLUP = pLib._lookUpLUP(currentLUP, feature);
                        } else if (geoType == ogrConstants.wkbLineString) {
	                        this.currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_LINE).get(featureName);
	                        this.currentLUP = pLib._lookUpLUP(currentLUP, feature);
	                    } else if (geoType == ogrConstants.wkbPolygon) {
	                        this.currentLUP = pLib._table.get(S52PresentationLibrary._table_t.LUP_AREA_PLN).get(featureName);
	                        this.currentLUP = pLib._lookUpLUP(currentLUP, feature);
	                    } else {
	                    	log.error("Unhandled geo type=" + geoType + " " + ogrConstants.wkbMultiPoint);
	                    }
	
	                    if (null == currentLUP) {
	                    	log.error(String.format("null lup for %s feature is %s. Skipping", featureName, feature));
	                    	continue;
	                    }
	
	                    // add the object geometry
	                    this.addObjectSpatial(geom, cellContents);
	                    currentLUP = null;
	                }
	            }
	        }
        } finally {
        	if (data != null) {
            data.delete();
        	}
        	
	        if (isS63) {
	        	dk.sybemex.enc.repository.Repository.getInstance().removeDecryptedFile(filePath);
	        }
        }
        
        return cellContents;
    }

	/**
	 * Converts one geometry of currentFeature into S52Poly graphics and adds them straight to the
	 * given index. It uses the same branch order and latitude-first coordinate pairs as addObject,
	 * but adds no separate label entries.
	 */
	private void addObjectSpatial(Geometry geom, S57CellSpatialIndex spatialIndex) {
		int eType = geom.GetGeometryType();
		
		if (currentLUP == null || currentFeature == null) {
			log.error("etype=" + eType + " currentLUP=NULL!!!!!!!!!!!!");
		}

		if (OGRUtils.isPoint(currentFeature)) {
			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;

			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);

				latlons[j++] = (float) y;
				latlons[j++] = (float) x;
			}

			S52Poly g = new S52Poly(latlons, currentLUP, false, this.currentFeature, pLib);
			log.debug("addig s57 to poly for " + currentLUP);
			
			spatialIndex.add(g);
			
		} else if (ogrConstants.wkbLineString25D == eType
				|| ogrConstants.wkbLineString == eType) {
			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;

			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);
				double z = geom.GetZ(i);

				latlons[j++] = y;
				latlons[j++] = x;
			}

			S52Poly g = new S52Poly(latlons, currentLUP, true, this.currentFeature, pLib);
			log.debug("addig s57 to poly for " + currentLUP);

			spatialIndex.add(g);

		} else if (ogrConstants.wkbPolygon25D == eType || ogrConstants.wkbPolygon == eType) {
			int nRingCount = geom.GetGeometryCount();

			// only the first (outer) ring is used
			for (int iRing = 0; iRing < 1 && iRing < nRingCount; iRing++) {
				Geometry nestedGeom = geom.GetGeometryRef(iRing);

				double[] latlons = new double[nestedGeom.GetPointCount() * 2];
				int j = 0;

				for (int i = 0; i < nestedGeom.GetPointCount(); i++) {
					double x = nestedGeom.GetX(i);
					double y = nestedGeom.GetY(i);
					double z = nestedGeom.GetZ(i);

					if (z > 0) {
						log.error("z=" + z);
					}

					latlons[j++] = y;
					latlons[j++] = x;
				}

				S52Poly g = new S52Poly(latlons, currentLUP, true, this.currentFeature, pLib);
				log.debug("addig s57 to poly for " + currentLUP + " RCID=" + this.currentFeature.GetFieldAsString("RCID"));
				g.setFeature(this.currentFeature);

				spatialIndex.add(g);
			}

		} else if (ogrConstants.wkbGeometryCollection == eType || ogrConstants.wkbMultiLineString == eType 
				   || ogrConstants.wkbMultiPoint == eType) {
			// As in addObject, each part yields one single-point S52Poly carrying its z value, and
			// z stays -1 for a part with no points.
			int nRingCount = geom.GetGeometryCount();

			for (int iRing = 0; iRing < nRingCount; iRing++) {
				Geometry nestedGeom = geom.GetGeometryRef(iRing);

				double[] latlons = new double[nestedGeom.GetPointCount() * 2];
				int j = 0;
				float z = -1f;

				// only the first point of each part is read
				int i = 0;
				if (i < nestedGeom.GetPointCount()) {
					double x = nestedGeom.GetX(i);
					double y = nestedGeom.GetY(i);
					z = (float) nestedGeom.GetZ(i);

					latlons[j++] = y;
					latlons[j++] = x;
				}

				nestedGeom.delete();

				S52Poly g = new S52Poly(latlons, currentLUP, true, this.currentFeature, z, pLib);
				spatialIndex.add(g);
			}
		} else if (ogrConstants.wkbNone != eType) {
			log.debug("invalid object type GVSHAPE_??? = " + eType);
		}
	}


	/**
	 * Builds a path with latitude as x and longitude as y from the points in order. At least one
	 * point is required, because pts[0] is read unconditionally.
	 */
	static GeneralPath makePoly(Geo[] pts) {
		GeneralPath result = new GeneralPath();

		result.moveTo((float)pts[0].getLatitude(), (float)pts[0].getLongitude());

		for (int i=1; i < pts.length; i++) {
			result.lineTo((float)pts[i].getLatitude(), (float)pts[i].getLongitude());
		}
		
		return result;
	}
	
	/**
	 * Reads the array as x,y pairs. Java evaluates the two i++ arguments left to right, so each
	 * step takes lls[i] and lls[i+1]. For example, {1,2,3,4} gives bounds from x 1 to 3 and y 2 to
	 * 4.
	 */
	Rectangle2D bbox(float[] lls) {
		GeneralPath result = new GeneralPath();

		result.moveTo(lls[0], lls[1]);

		for (int i=2; i < lls.length; ) {
			result.lineTo(lls[i++], lls[i++]);
		}
		
		return result.getBounds2D();
	}

	/**
	 * Returns the viewing-group configuration panel built in the constructor.
	 */
	public Component getGUI() {
		return configGUI;
	}


}

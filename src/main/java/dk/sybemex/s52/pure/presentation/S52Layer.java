/*
 * Draws the chart cells listed in the layer's properties onto an OpenMap map. setProperties reads
 * the S57 and S63 catalog paths, the certificate location and the cache size, then builds the cell
 * list that prepare indexes in an STRtree. On each prepare, the cells that overlap the view are
 * visited from scale level 6 down to 1. Each cell is loaded once into an S57CellSpatialIndex, with
 * S63 cells decrypted through Repository, and is kept in an access-ordered cache. Loading picks a
 * lookup entry per feature and leaves it in the currentLUP and currentFeature fields that the
 * addObject methods read, which is why the loaders are synchronized. Settings changes are merged
 * into the user's openmap.properties file and clear the cell cache before a fresh prepare.
 */
package dk.sybemex.s52.pure.presentation;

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
import dk.sybemex.enc.s63.S63;
import dk.sybemex.enc.s63.SSEException;
import dk.sybemex.license.Userpermit;
import dk.sybemex.s52.presentation.S52ConfigGUI;
import dk.sybemex.s52.presentation.S52MarinerParam;
import dk.sybemex.s52.presentation.S52PresentationLibrary;
import dk.sybemex.s52.presentation.S52Text;
import dk.sybemex.s52.presentation.S52ViewingGroup;
import dk.sybemex.s52.presentation.S52ViewingGroupPredicate;
import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRFeatureDefn;
import dk.sybemex.s57.OGRFieldDefn;
import dk.sybemex.s57.OGRGeometry;
import dk.sybemex.s57.OGRPolygon;
import dk.sybemex.s57.OGRwkbGeometryType;
import dk.sybemex.s57.S57DataSource;
import dk.sybemex.s57.S57Layer;
import dk.sybemex.s57.cache.S57CatalogFileCache;
import dk.sybemex.s57.cache.S57CellMetaInfo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import kl.InvalidDongleException;

import org.apache.log4j.Logger;

import java.util.Base64;

public class S52Layer extends OMGraphicHandlerLayer{

	private static final Logger log = Logger.getLogger(S52Layer.class
			.getName());

	/**
	 * Lookup entry for the feature being loaded. loadCell and loadCellSpatial set it before each
	 * addObject call and reset it to null afterwards.
	 */
	private S52PresentationLibrary.S52_LUP currentLUP = null;

	/**
	 * Feature being loaded, which the addObject methods attach to each S52Poly they build. It is
	 * never reset, so it holds the last feature read.
	 */
	private OGRFeature currentFeature = null;

	/**
	 * A 10 x 10 grid indexed as [display priority][lookup FTYP value]. addToDisplayPriorityList
	 * fills it and loadCell empties it after each cell; slot [8][5] collects text labels.
	 */
	private final List<List<List<OMGraphic>>> displayPrioList = new ArrayList<List<List<OMGraphic>>>();

	/** Holds the files which should be loaded */
	private List<S57CellMetaInfo> files;

	/**
	 * Property-name suffixes, each looked up after the layer's scoped prefix: prefix "chart" gives
	 * the key "chart.s57PathLocation".
	 */
	public static final String CertFileLocationProperty = "certLocation";
	public static final String S57FileNameProperty = "s57PathLocation";
	public static final String S63FileNameProperty = "s63PathLocation";

	public static final String cellCacheSizeProperty = "cellCacheSize";
	public static final String ViewingGroupSettingsProperty = "viewGroupSettings";
	protected String s57startPath = null;
	protected String s63startPath = null;
	protected String certLocation = null;

	/**
	 * Depth-area polygons (DEPARE, DRGARE) of the cell loadCell is reading. They are held apart so
	 * they can be sorted by DRVAL1 before the priority lists are emitted.
	 */
	private final List<S52Poly> deptAreas = new ArrayList<S52Poly>();

	/**
	 * Upper bound on the number of cached cells, set from cellCacheSizeProperty. Both caches evict
	 * their least recently accessed entry once their size exceeds it; with 8, the ninth insert
	 * drops the oldest entry.
	 */
	private int maxCellsToHold = 8;

	private final Map<String, OMGraphicList> cellCache = new LinkedHashMap<String, OMGraphicList>(
			10, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
			if (size() > maxCellsToHold)
				return true;
			else
				return false;
		}
	};

	/**
	 * Per-cell spatial indexes keyed by cell file path. With accessOrder true, each get() from
	 * prepare counts as a use, so visible cells stay in the cache.
	 */
	private final Map<String, S57CellSpatialIndex> cellCacheSpatial = new LinkedHashMap<String, S57CellSpatialIndex>(
			10, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
			if (size() > maxCellsToHold)
				return true;
			else
				return false;
		}
	};

	private S52PresentationLibrary pLib;

	// display filter classes
	private final S52ViewingGroupPredicate viewGrpFilter = new S52ViewingGroupPredicate(
			S52ViewingGroup.s52ViewingGroups);
	private final S52ViewingGroupPredicate textViewGrpFilter = new S52ViewingGroupPredicate(
			S52ViewingGroup.s52TextViewingGroups);

	private S52ConfigGUI configGUI;

	/**
	 * STRtree over the envelopes in files. prepare builds it lazily and setCatalogPaths sets it to
	 * null so the new catalog gets re-indexed.
	 */
	private SpatialIndex regionIndex = null;

	/**
	 * Checks the user permit and the S63 setup, builds the empty priority grid and loads the
	 * presentation library from a resource path. A failure is logged and shown in a dialog instead
	 * of propagating; the steps after it, including loading pLib, are then skipped.
	 */
	public S52Layer() throws InvalidDongleException, SSEException {
		super();
		try {
			{
				Userpermit.asString();// if this does not throw exception then
										// certificates have been setup
										// correctly on client
				// now ensure we can get S63 setup with correct Userpermit
				S63.getInstance();
				System.err.println("DongleEnforcer ttt checked dongle passed");
			}

			// The outer index is display priority and the inner index is the lookup's FTYP value;
			// both run from 0 to 9.
			for (int i = 0; i < 10; ++i) {
				// for all the 10 display priorities
				ArrayList<List<OMGraphic>> tNamList = new ArrayList<List<OMGraphic>>();
				for (int j = 0; j < 10; ++j) {
					tNamList.add(new ArrayList<OMGraphic>());

				}
				displayPrioList.add(tNamList);

			}
			// read symbol/color/traffic Marks (S52)
			pLib = new S52PresentationLibrary("/data/Pslb03_3.dai");

		} catch (Exception e) {
			log.error("", e);
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
	}

	/**
	 * Must run before prepare and getGUI, because it fills files, which prepare indexes, and
	 * creates configGUI, which getGUI returns.
	 */
	@Override
	public void setProperties(String prefix, Properties props) {
		// sets the pre-fix. here used by openmap
		super.setProperties(prefix, props);

		// returns a String which agrees with the convention from
		// setProperties()
		String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);
		s57startPath = props.getProperty(realPrefix + S57FileNameProperty);
		s63startPath = props.getProperty(realPrefix + S63FileNameProperty);
		certLocation = props.getProperty(realPrefix
				+ S52Layer.CertFileLocationProperty);

		log.debug(S52Layer.S57FileNameProperty + "=" + s57startPath + "\n"
				+ S52Layer.S63FileNameProperty + "=" + s63startPath + "\n"
				+ certLocation);

		// Defaults to 8. A non-numeric value makes parseInt throw a NumberFormatException out of
		// setProperties.
		maxCellsToHold = Integer.parseInt(props.getProperty(realPrefix
				+ S52Layer.cellCacheSizeProperty, "8"));

		if (certLocation != null) {
			// rootDir is set before getInstance so the repository is read from the certificate
			// location. Problems here are logged and shown in a dialog, not thrown.
			Repository.rootDir = new File(certLocation);
			try {
				if (Repository.getInstance() == null
						|| !Repository.getInstance().isRepositoryValid())
					Repository.getInstance().sanityCheck();
			} catch (Exception e) {
				log.error("", e);
				JOptionPane.showMessageDialog(null, e.getMessage());
			}
		}

		// The paths stay null when the property is absent. Otherwise a comma list such as "a,b"
		// becomes {"a","b"}, the inverse of asCommaSeparated.
		String[] s57paths = null;

		if (s57startPath != null) {
			s57paths = s57startPath.split(",");
		}

		String[] s63paths = null;

		if (s63startPath != null) {
			s63paths = s63startPath.split(",");
		}

		String viewGrpSettings = props.getProperty(realPrefix
				+ S52Layer.ViewingGroupSettingsProperty);

		// Viewing-group state is restored before the static group arrays are handed to
		// S52ConfigGUI.
		if (viewGrpSettings != null) {
			S52ViewingGroup.restoreViewGrpsFromString(viewGrpSettings);
		}
		configGUI = new S52ConfigGUI(S52ViewingGroup.s52ViewingGroups,
				S52ViewingGroup.s52TextViewingGroups,
				S52ViewingGroup.s52AreaViewingGroups, pLib, this);

		S52MarinerParam.getInstance().setProperties(props);

		// Each call builds a fresh catalog list, and that list drives prepare's cell search.
		files = new S57CatalogFileCache().loadCells(s57paths, s63paths)
				.getFilesSorted();

		// Tooltips from getToolTipTextFor stay up 10 seconds. This setting goes to the shared
		// ToolTipManager, so it applies across the Swing application.
		ToolTipManager.sharedInstance().setDismissDelay(10000);
	}

	/**
	 * Files a graphic built by addObject. Depth areas go to deptAreas and everything else to
	 * displayPrioList[DPRI][FTYP]; both values must lie in 0-9, otherwise get throws
	 * IndexOutOfBoundsException. Every label of the graphic, depth areas included, goes to slot
	 * [8][5].
	 */
	void addToDisplayPriorityList(S52PresentationLibrary.S52_LUP lup, S52Poly poly) {
		if (log.isDebugEnabled())
			log.debug("\nadding prio=" + lup.DPRI.v + "(" + lup.DPRI + ")"
					+ " type=" + lup.FTYP.v + "(" + lup.FTYP + ")");
		OGRFeatureDefn feature_defn = poly.getFeature().getDefnRef();
		String featureName = feature_defn.GetName();

		// depth areas are kept apart so they can be sorted by depth
		if (featureName.equals("DEPARE") || featureName.equals("DRGARE")) {
			deptAreas.add(poly);
		} else {

			List<List<OMGraphic>> diPrioriList = displayPrioList.get(lup.DPRI.v);

			diPrioriList.get(lup.FTYP.v).add(poly);
		}

		// text now
		for (S52Text txt : poly.getLables()) {
			// text is always translucent
			{
				List<List<OMGraphic>> diPrioriList = displayPrioList
						.get(8);

				diPrioriList
						.get(5).add(txt);
			}
		}

	}

	/**
	 * Turns a geometry into S52Poly graphics using currentLUP and currentFeature, which loadCell
	 * must set first. Coordinates are stored latitude first, so a vertex x=12.5, y=55.7 becomes
	 * {55.7, 12.5}.
	 */
	private void addObject(OGRGeometry geom) {

		final int eType = geom.getGeometryType();
		if (currentLUP == null || currentFeature == null)
			log.error("etype=" + eType + " currentLUP=NULL!!!!!!!!!!!!");

		if (eType == OGRwkbGeometryType.wkbPoint.getNumber()) {

			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;
			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);
				latlons[j++] = y;
				latlons[j++] = x;
			}
			S52Poly g = new S52Poly(latlons, currentLUP, false, currentFeature,
					pLib);
			log.debug("addig s57 to poly for " + currentLUP);
			addToDisplayPriorityList(currentLUP, g);
		} else if (OGRwkbGeometryType.wkbLineString.getNumber() == eType) {

			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;
			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);

				double z = geom.GetZ(i);

				latlons[j++] = y;
				latlons[j++] = x;
			}
			S52Poly g = new S52Poly(latlons, currentLUP, true, currentFeature,
					pLib);
			log.debug("addig s57 to poly for " + currentLUP);
			addToDisplayPriorityList(currentLUP, g);

		} else if (OGRwkbGeometryType.wkbPolygon.getNumber() == eType) {
			final int nRingCount = geom.GetGeometryCount();
			{
				// Only ring 0, the outer ring, becomes a graphic; later rings (holes) are not
				// drawn.
				final int iRing = 0;
				if (iRing < nRingCount) {
					// 1st ring is outer ring
					OGRGeometry nestedGeom = geom.GetGeometryRef(iRing);
					double[] latlons = new double[nestedGeom.GetPointCount() * 2];
					int j = 0;
					for (int i = 0; i < nestedGeom.GetPointCount(); i++) {
						double x = nestedGeom.GetX(i);
						double y = nestedGeom.GetY(i);
						double z = nestedGeom.GetZ(i);
						if (z > 0.0) {
							log.error("z=" + z);
						}
						// Coordinates pass through float, so digits beyond float precision are
						// lost; near 55 degrees the step is about 4e-6 degrees.
						latlons[j++] = (float) y;
						latlons[j++] = (float) x;
					}
					S52Poly g = new S52Poly(latlons, currentLUP, true,
							currentFeature, pLib);
					log.debug("addig s57 to poly for " + currentLUP + " RCID="
							+ currentFeature.GetFieldAsString("RCID"));
					// save pointer to s57 obj
					{
						g.setFeature(currentFeature);
						addToDisplayPriorityList(currentLUP, g);
					}

				}
			}
		} else if (OGRwkbGeometryType.wkbGeometryCollection.getNumber() == eType
				|| OGRwkbGeometryType.wkbMultiLineString.getNumber() == eType
				|| OGRwkbGeometryType.wkbMultiPoint.getNumber() == eType) {
			// Each part contributes at most its first point and that point's z, which is passed to
			// the S52Poly constructor. A part with no points gives an empty array and z = -1.
			final int nRingCount = geom.GetGeometryCount();
			for (int iRing = 0; iRing < nRingCount; ++iRing) {
				final OGRGeometry nestedGeom = geom.GetGeometryRef(iRing);
				double[] latlons = new double[nestedGeom.GetPointCount() * 2];
				int j = 0;
				float z = -1;
				// only the first point of each part is taken
				int i = 0;
				if (i < nestedGeom.GetPointCount()) {
					double x = nestedGeom.GetX(i);
					double y = nestedGeom.GetY(i);
					z = (float) nestedGeom.GetZ(i);
					latlons[j++] = y;
					latlons[j++] = x;
				}
				S52Poly g = new S52Poly(latlons, currentLUP, true,
						currentFeature, z, pLib);
				log.debug("addig s57 to poly for " + currentLUP);

				// save pointer to s57 obj
				addToDisplayPriorityList(currentLUP, g);
			}

		} else if (OGRwkbGeometryType.wkbNone.getNumber() == eType) {

		} else {
			// Unknown geometry types are only logged at debug level and produce no graphic.
			log.debug("invalid object type GVSHAPE_??? = " + eType);
			return;
		}
	}

	/**
	 * Collects every DEPARE and DRGARE feature into depthAreaList. It then calls ResetReading on
	 * each layer so a later pass over that layer starts from its first feature.
	 */
	private void loadAux(S57DataSource data) {
		// load the depare layers
		// DEPARE and DRGARE

		S57Layer depare = data.GetLayerByName("DEPARE");
		if (depare != null) {
			OGRFeature feature = null;

			while ((feature = depare.GetNextFeature()) != null) {
				depthAreaList.add(feature);
			}

			depare.ResetReading();
		}
		S57Layer drgare = data.GetLayerByName("DRGARE");
		if (drgare != null) {
			OGRFeature feature = null;

			while ((feature = drgare.GetNextFeature()) != null) {
				depthAreaList.add(feature);
			}

			drgare.ResetReading();
		}
	}

	private final List<OGRFeature> depthAreaList = new ArrayList<OGRFeature>();

	public static List<OGRFeature> ogrTouche(OGRFeature geoData,
			S52PresentationLibrary.S52_Obj_t obj_t) {
		List<OGRFeature> result = new ArrayList<OGRFeature>();
		int i = 0;
		OGRGeometry geom = geoData.GetGeometryRef();

		if (null == geom) {
			log.error("FATAL ERROR: null geometry .. exiting\n");
			return result;
		}

		return result;
	}

	/**
	 * Besides the layer's class and name, only the three path properties are written back. Cache
	 * size and viewing group settings are left out.
	 */
	public Properties getProperties(Properties getList) {
		// A null argument is replaced by a fresh Properties before the superclass adds its
		// entries.
		if (getList == null)
			getList = new Properties();

		getList = super.getProperties(getList);

		String prefix = PropUtils.getScopedPropertyPrefix(this);
		// unnull keeps a missing path from being put as null, which Properties, being a Hashtable,
		// rejects with a NullPointerException.
		getList.put(prefix + S52Layer.S57FileNameProperty,
				PropUtils.unnull(s57startPath));
		getList.put(prefix + S52Layer.S63FileNameProperty,
				PropUtils.unnull(s63startPath));
		getList.put(prefix + S52Layer.CertFileLocationProperty,
				PropUtils.unnull(certLocation));

		return getList;
	}

	@Override
	public Properties getPropertyInfo(Properties list) {
		list = super.getPropertyInfo(list);
		return list;
	}

	@Override
	public boolean isHighlightable(OMGraphic omg) {
		// Every S52Poly counts as highlightable, so the handler layer can show getToolTipTextFor
		// for chart features.
		if (omg instanceof S52Poly)
			return true;
		else
			return super.isHighlightable(omg);
	}

	public String getToolTipTextFor(OMGraphic omg) {
		// Builds HTML from the feature class name, the lookup's INST value and the field dump from
		// dumpFeatureDataAsHtml. Any other graphic gets plain text naming the object.
		if (omg instanceof S52Poly) {
			final S52Poly poly = (S52Poly) omg;
			return "<html>" + poly.getFeature().getDefnRef().GetName()
					+ "</br>" + poly.lup.INST + "</br>"
					+ dumpFeatureDataAsHtml((poly.getFeature())) + "</html>";
		} else {

			return "NO text for " + omg;
		}
	}

	@Override
	public void paint(Graphics g) {

		final long start = System.currentTimeMillis();
		final Graphics2D g2 = (Graphics2D) g;
		// Antialiasing is set on the Graphics before super.paint so every graphic the superclass
		// draws uses it. The elapsed time is logged only at debug level.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		super.paint(g);
		if (log.isDebugEnabled())
			log.debug("\npaint took " + (System.currentTimeMillis() - start)
					+ " msecs");

	}

	/**
	 * Builds the graphic list for the current view. It reuses the layer's list, searches cells
	 * from scale level 6 toward 1, and stops once the list has content and one cell's region
	 * contains the whole screen; generate then projects everything. Returns null if the work is
	 * cancelled mid-search.
	 */
	public synchronized OMGraphicList prepare() {
		OMGraphicList list = getList();
		if (list == null) {
			list = new OMGraphicList();
		} else {
			list.clear();
		}
		// Working on a clone keeps the corner and scale values steady even if the layer's
		// projection changes during this call.
		final Projection proj = getProjection().makeClone();

		final LatLonPoint ulp = (LatLonPoint) proj.getUpperLeft();
		final LatLonPoint lrp = (LatLonPoint) proj.getLowerRight();

		// Closed ring of the view corners as lat/lon pairs: upper-left, upper-right, lower-right,
		// lower-left and back to upper-left, giving 10 values for 5 points.
		final double ext[] = { ulp.getLatitude(), ulp.getLongitude(),
				ulp.getLatitude(), lrp.getLongitude(), lrp.getLatitude(),
				lrp.getLongitude(), lrp.getLatitude(), ulp.getLongitude(),
				ulp.getLatitude(), ulp.getLongitude() };

		if (files != null) {

			// The index is built once per catalog; setCatalogPaths nulls it to force a rebuild.
			if (regionIndex == null) {
				regionIndex = new STRtree();

				for (S57CellMetaInfo info : files) {
					regionIndex.insert(info.getEnvelope(), info);
				}
			}

			int scaleLevel = 6; // start with the most detailed scale level

			GeoRegion.Impl prjRec = new GeoRegion.Impl(ext);

			boolean screenCoveredCompletelyByCell = false;
			{

				// Envelope takes (x1, x2, y1, y2). Latitude is passed as the first axis here, as
				// makePoly also does for the screen box.
				List hits = regionIndex.query(new Envelope(ulp.getLatitude(),
						lrp.getLatitude(), ulp.getLongitude(), lrp
								.getLongitude()));
				log.debug("cells inside " + hits.size());
				if (log.isDebugEnabled())
					for (Object o : hits) {
						S57CellMetaInfo info = (S57CellMetaInfo) o;

						log.error(info.filePath + " " + info.getEnvelope());
					}

				// stop as soon as a single cell covers the whole screen
				final Rectangle2D projBbox = makePoly(
						prjRec.getPoints().toPointArray()).getBounds2D();

				// The filter carries the current map scale into each getList call below.
				viewGrpFilter.setScale(proj.getScale());
				// Stays false only until the first scale level whose area group is turned on;
				// every lower level is then checked with true.
				boolean fillUpNoMatterScale = false;
				// list.size() counts the cell sub-lists added, one per visited cell, not features.
				// For example, a view with a partial level-6 cell and a level-5 cell covering the
				// screen adds two sub-lists and stops; if no cell ever covers the screen, the
				// search runs down to level 1.
				while ((list.size() == 0 || !screenCoveredCompletelyByCell)
						&& scaleLevel > 0) {
					if (isCancelled())
						return null;
					{
						// Level n uses area viewing group n-1. A level whose group is off is
						// skipped without loading any cells.
						if (!S52ViewingGroup.s52AreaViewingGroups[scaleLevel - 1]
								.isAreaTurnedOn(proj.getScale(),
										fillUpNoMatterScale)) {
							scaleLevel--;
							continue;
						}
					}
					fillUpNoMatterScale = true;
					if (log.isDebugEnabled()) {
						log.debug("searching for cells at scale level "
								+ scaleLevel + " cells in list=" + list.size());

					}
					/**
					 * Already loaded all the S57 objecs but do not generate yet
					 */
					for (Object o : hits) {
						final S57CellMetaInfo info = (S57CellMetaInfo) o;

						// do not add the cell if it is not of correct level
						if (info.level != scaleLevel) {
							log.debug("Skipping cell " + info + " cell scale level="
									+ info.level + " scaleLevel=" + scaleLevel);
							continue;
						}

						S57CellSpatialIndex cellList = cellCacheSpatial
								.get(info.filePath);
						// Each cell is loaded once and cached by its original path. The put may
						// evict the least recently used cell once more than maxCellsToHold are
						// held.
						if (cellList == null) {
							cellList = this.loadCellSpatial(info.filePath,
									info.isS63());
							cellCacheSpatial.put(info.filePath, cellList);
						}

						log.debug("Loading cell " + info.filePath + " level "
								+ info.level);
						// Adds the cell's graphics for the view box and passes along both
						// viewing-group filters.
						list.add(cellList.getList(ulp.getLatitude(), ulp
								.getLongitude(), lrp.getLatitude(), lrp
								.getLongitude(), viewGrpFilter,
								textViewGrpFilter));

						// break leaves only the for loop. The while condition then fails, because
						// the list is non-empty and the screen is covered, so coarser levels are
						// not searched.
						if (info.getRegion().contains(projBbox)) {
							log.debug("cell " + info.filePath + " covers all screen");
							// stop here we have covered all
							screenCoveredCompletelyByCell = true;
							// we have all for this scale level
							break;
						} else {

							log.debug("cell " + info.filePath + " does not cover all sceen");
						}

					}
					log.debug("finished searching for cells at scale level "
							+ scaleLevel + " found " + list.size() + " cells");
					scaleLevel--;

				}

			}

		}

		// Projects every collected graphic. This also runs when files is null, which yields an
		// empty list.
		list.generate(proj);

		return list;
	}

	private int scaleCellLevel(Projection p) {
		float scale = p.getScale();

		if (scale >= 1500000)
			return 1;
		if ((scale >= 300000) && (scale < 1500000))
			return 2;
		if ((scale >= 80000) && (scale < 3000000))
			return 3;
		if ((scale >= 25000) && (scale < 80000))
			return 4;
		if ((scale >= 7500) && (scale < 25000))
			return 5;
		return 6;
	}

	/**
	 * Reads every feature of the cell into one flat list: depth areas first, deepest first,
	 * then the ten priorities in order, with each sub-list reversed; the last added is on top.
	 * For S63 cells, filePath is reassigned to the decrypted temporary file, which finally removes.
	 */
	protected synchronized OMGraphicList loadCell(String filePath, boolean isS63) {
		OMGraphicList cellContents = new OMGraphicList();
		/******************* OPEN THE DATA SOURCE ********************/
		S57DataSource data = null;
		try {

			// Decryption happens only when the repository is valid; otherwise the original path is
			// opened as it is.
			if (isS63 && Repository.getInstance().isRepositoryValid()) {
				// from here filePath will point to temp decrypted file
				filePath = Repository.getInstance().getDecryptedFile(
						new File(filePath));
			}

			if (filePath.equals(""))
				return cellContents;

			data = new S57DataSource();
			data.Open(filePath, 0);

			/******************* GET THE LAYERS ********************/
			for (int i = 0; i < data.GetLayerCount(); ++i) {
				S57Layer layer = data.GetLayerByIndex(i);
				OGRFeature feature = null;
				while ((feature = layer.GetNextFeature()) != null) {

					final OGRGeometry geom = feature.GetGeometryRef();
					currentFeature = feature;
					if (geom != null) {
						final OGRFeatureDefn featureDef = feature.getDefnRef();
						final String featureName = featureDef.GetName();
						final int geoType = geom.getGeometryType();
						log.debug("featureName=" + featureName + " type="
								+ geoType + " RCID="
								+ feature.GetFieldAsString(0));

						// The lookup table is chosen by geometry type, then _lookUpLUP is given
						// the feature as well. Any other type is only logged and leaves currentLUP
						// null, so the null check below skips the feature.
						if (geoType == OGRwkbGeometryType.wkbPoint.getNumber()
								|| geoType == OGRwkbGeometryType.wkbMultiPoint
										.getNumber()) {
							currentLUP = pLib.getLupForPoint(featureName);
							currentLUP = pLib._lookUpLUP(currentLUP, feature);
						} else if (geoType == OGRwkbGeometryType.wkbLineString
								.getNumber()) {
							currentLUP = pLib._table.get(
									S52PresentationLibrary._table_t.LUP_LINE).get(featureName);
							currentLUP = pLib._lookUpLUP(currentLUP, feature);
						} else if (geoType == OGRwkbGeometryType.wkbPolygon
								.getNumber()) {

							currentLUP = pLib._table.get(
									S52PresentationLibrary._table_t.LUP_AREA_PLN).get(featureName);
							currentLUP = pLib._lookUpLUP(currentLUP, feature);

						} else {
							log.error("Unhandled geo type=" + geoType);
						}

						if (currentLUP == null) {
							log.error(String.format("null lup for %s feature is %s. Skipping",
									featureName, feature));
							continue;
						}
						addObject(geom);

						// Reset so the next feature never inherits this lookup.
						currentLUP = null;
					}

				}

			}
			// Descending DRVAL1, so deeper depth areas are added before (below) shallower ones.
			// Equal depths keep their order because Collections.sort is stable.
			Collections.sort(deptAreas, new Comparator<S52Poly>() {
				@Override
				public int compare(S52Poly o1, S52Poly o2) {
					double dept1 = o1.getFeature().GetFieldAsDouble("DRVAL1");
					double dept2 = o2.getFeature().GetFieldAsDouble("DRVAL1");
					if (dept1 < dept2)
						return 1;
					else if (dept1 == dept2)
						return 0;
					else
						return -1;
				}
			});

			// Depth areas are added first, so under LAST_ADDED_ON_TOP they are drawn beneath
			// everything else in the cell.
			for (S52Poly p : deptAreas) {
				cellContents.add(p);
			}

			// deptAreas and displayPrioList are instance scratch lists. Clearing them after each
			// cell keeps its graphics out of the next load.
			deptAreas.clear();
			cellContents.setTraverseMode(OMGraphicList.LAST_ADDED_ON_TOP);
			// print out lists in reverse order since higher priorities needs to
			// be drawn on top

			for (int i = 0; i < 10; ++i) {
				// for all the 10 display priorities

				final List<List<OMGraphic>> l = displayPrioList.get(i);

				for (int j = 0; j < 10; ++j) {
					// for all the sub priorities

					final List<OMGraphic> ll = l.get(j);

					/***************************************************************************************************************/
					// since basic color must be lower down than the area fill

					Collections.reverse(ll);
					for (OMGraphic p : ll) {
						cellContents.add(p);
					}

					ll.clear();
				}
			}
		} finally {
			// Runs even when reading fails, deleting the temporary file named by the reassigned
			// filePath.
			if (isS63 && Repository.getInstance().isRepositoryValid()) {
				Repository.getInstance().removeDecryptedFile(filePath);
			}

			if (data != null)
				data.close();
		}
		return cellContents;
	}

	/**
	 * Works like loadCell, but each graphic goes straight into an S57CellSpatialIndex instead of
	 * the priority grid, so this method does no depth sorting or priority ordering. prepare caches
	 * the result under the original file path.
	 */
	protected synchronized S57CellSpatialIndex loadCellSpatial(
			String filePath, boolean isS63) {
		S57CellSpatialIndex cellContents = new S57CellSpatialIndex();
		/******************* OPEN THE DATA SOURCE ********************/
		S57DataSource data = null;
		try {

			if (isS63 && Repository.getInstance().isRepositoryValid()) {
				// from here filePath will point to temp decrypted file
				filePath = Repository.getInstance().getDecryptedFile(
						new File(filePath));
			}

			if (filePath.equals(""))
				return cellContents;

			data = new S57DataSource();
			data.Open(filePath, 0);

			/******************* GET THE LAYERS ********************/
			for (int i = 0; i < data.GetLayerCount(); ++i) {
				S57Layer layer = data.GetLayerByIndex(i);
				OGRFeature feature = null;
				while ((feature = layer.GetNextFeature()) != null) {

					final OGRGeometry geom = feature.GetGeometryRef();
					currentFeature = feature;
					if (geom != null) {
						final OGRFeatureDefn featureDef = feature.getDefnRef();
						final String featureName = featureDef.GetName();
						final int geoType = geom.getGeometryType();

						// Features named Generic are skipped before any lookup is made.
						if ("Generic".equals(featureName)) {
							continue;
						}
						if (log.isDebugEnabled())
							log.debug("featureName=" + featureName + " type="
									+ geoType + " RCID="
									+ feature.GetFieldAsString(0));

						// Unlike loadCell, this accepts the 25D point type, and polygons get their
						// lookup from getLupForPolygon.
						if (OGRwkbGeometryType.wkbPoint25D.getNumber() == geoType
								|| geoType == OGRwkbGeometryType.wkbPoint
										.getNumber()
								|| geoType == OGRwkbGeometryType.wkbMultiPoint
										.getNumber()) {
							currentLUP = pLib.getLupForPoint(featureName);
							currentLUP = pLib._lookUpLUP(currentLUP, feature);
						} else if (geoType == OGRwkbGeometryType.wkbLineString
								.getNumber()) {
							currentLUP = pLib._table.get(
									S52PresentationLibrary._table_t.LUP_LINE).get(featureName);
							currentLUP = pLib._lookUpLUP(currentLUP, feature);
						} else if (geoType == OGRwkbGeometryType.wkbPolygon
								.getNumber()) {

							currentLUP = pLib.getLupForPolygon(featureName);
							currentLUP = pLib._lookUpLUP(currentLUP, feature);

						} else {
							log
									.error("Unhandled geo type=" + geoType
											+ " "
											+ OGRwkbGeometryType.wkbMultiPoint);
						}

						if (currentLUP == null) {
							log
									.error(String
											.format(
													"null lup for %s feature is %s. Skipping",
													featureName, feature));
							continue;
						}
						addObjectSpatial(geom, cellContents);

						currentLUP = null;
					}

				}

			}

		} finally {
			if (isS63 && Repository.getInstance().isRepositoryValid()) {
				Repository.getInstance().removeDecryptedFile(filePath);
			}

			if (data != null)
				data.close();
		}
		return cellContents;
	}

	/**
	 * Spatial counterpart of addObject, using the same latitude-first layout and the same shared
	 * fields. Points are recognised by S52Poly.isPoint on the feature rather than by geometry
	 * type, and the 25D line and polygon types are accepted.
	 */
	private void addObjectSpatial(OGRGeometry geom,
			S57CellSpatialIndex spatialIndex) {

		final int eType = geom.getGeometryType();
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
			S52Poly g = new S52Poly(latlons, currentLUP, false, currentFeature,
					pLib);
			if (log.isDebugEnabled())
				log.debug("addig s57 to poly for " + currentLUP);
			spatialIndex.add(g);

		} else if (OGRwkbGeometryType.wkbLineString25D.getNumber() == eType
				|| OGRwkbGeometryType.wkbLineString.getNumber() == eType) {

			double[] latlons = new double[geom.GetPointCount() * 2];
			int j = 0;
			for (int i = 0; i < geom.GetPointCount(); i++) {
				double x = geom.GetX(i);
				double y = geom.GetY(i);

				latlons[j++] = y;
				latlons[j++] = x;
			}
			S52Poly g = new S52Poly(latlons, currentLUP, true, currentFeature,
					pLib);
			if (log.isDebugEnabled())
				log.debug("addig s57 to poly for " + currentLUP);
			spatialIndex.add(g);

		} else if (OGRwkbGeometryType.wkbPolygon25D.getNumber() == eType
				|| OGRwkbGeometryType.wkbPolygon.getNumber() == eType) {
			final int nRingCount = geom.GetGeometryCount();
			{
				final int iRing = 0;
				if (iRing < nRingCount) {
					// 1st ring is outer ring
					OGRGeometry nestedGeom = geom.GetGeometryRef(iRing);
					double[] latlons = new double[nestedGeom.GetPointCount() * 2];
					int j = 0;
					int size = nestedGeom.GetPointCount();
					for (int i = 0; i < size; i++) {
						double x = nestedGeom.GetX(i);
						double y = nestedGeom.GetY(i);

						latlons[j++] = (float) y;
						latlons[j++] = (float) x;
					}
					S52Poly g = new S52Poly(latlons, currentLUP, true,
							currentFeature, pLib);

					if (log.isDebugEnabled())
						log.debug("addig s57 to poly for " + currentLUP
								+ " RCID="
								+ currentFeature.GetFieldAsString("RCID"));
					// save pointer to s57 obj
					{
						// Once the outer ring has been copied into latlons and attached to g,
						// clearData is called on the source polygon; addObject does not do this.
						g.setFeature(currentFeature);
						spatialIndex.add(g);
						((OGRPolygon) geom).clearData();
					}

				}
			}
		} else if (OGRwkbGeometryType.wkbGeometryCollection.getNumber() == eType
				|| OGRwkbGeometryType.wkbMultiLineString.getNumber() == eType
				|| OGRwkbGeometryType.wkbMultiPoint.getNumber() == eType) {
			final int nRingCount = geom.GetGeometryCount();
			for (int iRing = 0; iRing < nRingCount; ++iRing) {
				final OGRGeometry nestedGeom = geom.GetGeometryRef(iRing);
				// As in addObject, each part yields one S52Poly from its first point and z, but
				// here the coordinates also pass through float.
				double[] latlons = new double[nestedGeom.GetPointCount() * 2];
				int j = 0;
				float z = -1;
				// only the first point of each part is taken
				int i = 0;
				if (i < nestedGeom.GetPointCount()) {
					double x = nestedGeom.GetX(i);
					double y = nestedGeom.GetY(i);
					z = (float) nestedGeom.GetZ(i);
					latlons[j++] = (float) y;
					latlons[j++] = (float) x;
				}
				S52Poly g = new S52Poly(latlons, currentLUP, true,
						currentFeature, z, pLib);
				spatialIndex.add(g);
			}

		} else if (OGRwkbGeometryType.wkbNone.getNumber() == eType) {

		} else {
			log.debug("invalid object type GVSHAPE_??? = " + eType);
			return;
		}
	}

	/**
	 * Traces pts with latitude as x and longitude as y, without calling closePath. prepare passes
	 * a ring that repeats its first point. An empty array throws ArrayIndexOutOfBoundsException.
	 */
	static GeneralPath makePoly(Geo[] pts) {
		GeneralPath result = new GeneralPath();
		result.moveTo((float) pts[0].getLatitude(), (float) pts[0]
				.getLongitude());
		for (int i = 1; i < pts.length; ++i)
			result.lineTo((float) pts[i].getLatitude(), (float) pts[i]
					.getLongitude());
		return result;

	}

	private Rectangle2D bbox(float[] lls) {
		GeneralPath result = new GeneralPath();
		result.moveTo(lls[0], lls[1]);
		for (int i = 2; i < lls.length; i += 2)
			result.lineTo(lls[i], lls[i + 1]);
		return result.getBounds2D();

	}

	public Component getGUI() {
		// Null until setProperties has created configGUI.
		return configGUI;
	}

	// dumps the feature and its fields as a html
	private String dumpFeatureDataAsHtml(OGRFeature feature) {
		String res = "";
		final OGRFeatureDefn feature_defn = feature.getDefnRef();
		res += "Feature definition's name: " + feature_defn.GetName() + "<br>\n";
		res += "Nr of fields: " + feature_defn.GetFieldCount() + "<br>\n";

		res += "Feature ID: " + feature.GetFID() + "<br>\n";

		// Each field adds its name, its type with the numeric code, and its value. Every line ends
		// in <br> so it renders inside the tooltip HTML.
		for (int i = 0; i < feature_defn.GetFieldCount(); ++i) {
			res += "Field " + i + "<br>\n";
			final OGRFieldDefn field_defn = feature_defn.GetFieldDefn(i);
			res += "  Field name: " + field_defn.GetName() + "<br>\n";
			final int field_type = field_defn.GetType().getNumber();

			res += "  Field type: " + field_defn.GetType() + " (" + field_type + ")<br>\n";
			final String field = feature.GetFieldAsString(i);
			res += "  Field value: " + field + "<br>\n";
		}
		return res;
	}

	synchronized void emptyCellCache() {
		// Only the spatial cache is cleared, so the next prepare reloads every visible cell.
		cellCacheSpatial.clear();

	}

	/**
	 * Persists the new paths under prefix + "." + suffix, the same keys setProperties reads. It
	 * then rebuilds the catalog and drops regionIndex so prepare re-indexes it.
	 */
	synchronized void setCatalogPaths(String[] s57Paths, String[] s63Paths) {
		Properties props = new Properties();
		props.put(getPropertyPrefix() + "." + S57FileNameProperty,
				asCommaSeparated(s57Paths));
		props.put(getPropertyPrefix() + "." + S63FileNameProperty,
				asCommaSeparated(s63Paths));
		saveProperties(props);

		// remember to recalculate bounding box spatial index
		files = new S57CatalogFileCache().loadCells(s57Paths, s63Paths)
				.getFilesSorted();
		regionIndex = null;
	}

	private String asCommaSeparated(String[] strs) {
		// Joins with commas and no trailing separator: {"a","b"} gives "a,b" and an empty array
		// gives an empty string. A null array throws a NullPointerException.
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < strs.length) {
			result.append(strs[i++]);

			if (i < strs.length)
				result.append(",");
		}
		return result.toString();
	}

	/**
	 * Write the object to a Base64 string.
	 */
	public static String toString(Serializable o) throws IOException {
		// Java-serializes o in memory and returns the bytes as standard Base64 without line
		// breaks.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(o);
		oos.close();
		return Base64.getEncoder().encodeToString(baos.toByteArray());
	}

	/**
	 * Read the object from Base64 string.
	 */
	public static Object fromString(String s) throws IOException,
			ClassNotFoundException {
		// The MIME decoder also accepts input split across lines, and it ignores characters
		// outside the Base64 alphabet.
		byte[] data = Base64.getMimeDecoder().decode(s);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
				data));
		Object o = ois.readObject();
		ois.close();
		return o;
	}

	/**
	 * Merges newProps into openmap.properties in the user's home directory, overwriting keys they
	 * share, and rewrites the whole file. If reading fails, the error is logged and writing still
	 * goes ahead with whatever was loaded.
	 */
	public static void saveProperties(Properties newProps) {
		String separator = System.getProperty("file.separator");
		String homeDir = System.getProperty("user.home");
		File propFile = new File(homeDir + separator + "openmap.properties");
		Properties props = new Properties();
		if (propFile.exists()) {
			// Update the properties
			try (FileInputStream fis = new FileInputStream(propFile)) {

				props.load(fis);
			} catch (Exception e) {
				log.error("", e);

			}
		}

		props.putAll(newProps);
		try (FileOutputStream fis = new FileOutputStream(propFile)) {

			props.store(fis, "Created by SEACHART VIEWER " + new Date());
		} catch (Exception e) {
			log.error("", e);
		}

	}

	public void saveViewGrpSettings(String settings) {

		Properties props = new Properties();
		// Uses the key setProperties reads for viewing-group settings, so a later setProperties
		// given this file restores them.
		props.put(getPropertyPrefix() + "." + S52Layer.ViewingGroupSettingsProperty,
				settings);

		S52Layer.saveProperties(props);
	}

	public void setS52MarinerSettings(Properties props) {
		// The order matters: apply the settings, persist them, drop the cached cells, then
		// doPrepare so the view is rebuilt with the new settings.
		S52MarinerParam.getInstance().setProperties(props);
		S52MarinerParam.getInstance().saveProperties();
		emptyCellCache();
		doPrepare();
	}

	public Properties getS52MarinerSettings() {
		return S52MarinerParam.getInstance().getProperties();
	}

}

/*
 * Keeps S52Poly graphics in an STR-tree keyed by their envelopes and, for a query window, returns
 * the matching ones as an OMGraphicList in drawing order. add inserts each envelope with latitude
 * on the x axis, and getList builds its query window the same way. getList filters the hits with a
 * predicate on the lookup's LUCM and sorts them into buckets, then emits them bottom to top. Depth
 * and dredged areas are emitted first, deepest first. The buckets are instance fields that each
 * getList call resets and refills, so concurrent calls on one instance share them.
 */
package dk.sybemex.s52.pure.presentation;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.ProjMath;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.SpatialIndex;
import com.vividsolutions.jts.index.strtree.STRtree;

import dk.sybemex.enc.utils.Predicate;
import dk.sybemex.s52.presentation.S52PresentationLibrary;
import dk.sybemex.s52.presentation.S52Text;
import dk.sybemex.s57.OGRFeatureDefn;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class S57CellSpatialIndex {
	private static final Logger log = Logger.getLogger(S57CellSpatialIndex.class.getName());

	SpatialIndex index;
	/**
	 * Ten lists of ten buckets, indexed first by the lookup's DPRI value and then by its FTYP
	 * value; getList emits them in that index order.
	 */
	List<List<List<OMGraphic>>> displayPrioList;
	/**
	 * Depth and dredged areas collected during one getList call; emptied again before that call
	 * returns.
	 */
	List<S52Poly> deptAreas;

	public S57CellSpatialIndex() {
		this.index = new STRtree();
		this.displayPrioList = new ArrayList<List<List<OMGraphic>>>();
		this.deptAreas = new ArrayList<S52Poly>();
		initDisplayPriorityList();
	}

	private void initDisplayPriorityList() {
		displayPrioList.clear();
		for (int i = 0; i < 10; i++) {
			ArrayList<List<OMGraphic>> tNamList = new ArrayList<List<OMGraphic>>();
			for (int j = 0; j < 10; j++) {
				tNamList.add(new ArrayList<OMGraphic>());
			}
			displayPrioList.add(tNamList);
		}
	}

	public void add(S52Poly graphics) {
		double[] extent = new double[4];
		graphics.feature.GetGeometryRef().GetEnvelope(extent);
		// stored with latitude as x, matching the query envelope in getList
		index.insert(new Envelope(extent[2], extent[3], extent[0], extent[1]), graphics);
	}

	public OMGraphicList getList(float lat1, float lon1, float lat2, float lon2, Predicate pred, Predicate textPred) {
		// JTS takes x1, x2, y1, y2 here, so latitudes form the x range, as in add.
		Envelope env = new Envelope(Math.min(lat1, lat2), Math.max(lat1, lat2), Math.min(lon1, lon2), Math.max(lon2,
				lon1));
		List objsInside = index.query(env);
		// Empties every bucket so graphics from an earlier query are not emitted again.
		initDisplayPriorityList();
		// listmust be sorted!
		OMGraphicList cellContents = new OMGraphicList();
		// With this mode the order of add calls below decides stacking: later adds are drawn
		// above earlier ones.
		cellContents.setTraverseMode(OMGraphicList.LAST_ADDED_ON_TOP);
		log.debug("objects inside " + objsInside.size() + "\nenv=" + env + "\n" + lat1 + " " + lon1 + " " + lat2 + " "
				+ lon2);
		for (Object o : objsInside) {
			if (o instanceof S52Poly) {
				S52Poly poly = (S52Poly) o;
				// Entries that are not S52Poly, or whose LUCM fails pred, are dropped.
				if (pred.evaluate(poly.lup.LUCM)) {
					addToDisplayPriorityList(poly.lup, poly, textPred);
				}
			}
		}
		// Sorts ascending by DRVAL1 and then reverses, so the deepest area is added first and
		// drawn lowest. For example, values 10, 0 and 5 are added as 10, 5, 0, leaving the 0 area
		// on top.
		Collections.sort(deptAreas, new Comparator<S52Poly>() {
			public int compare(S52Poly o1, S52Poly o2) {
				double dept1 = o1.getFeature().GetFieldAsDouble("DRVAL1");
				double dept2 = o2.getFeature().GetFieldAsDouble("DRVAL1");
				return Double.compare(dept1, dept2);
			}
		});
		Collections.reverse(deptAreas);
		for (S52Poly p : deptAreas) {
			cellContents.add(p);
		}
		deptAreas.clear();
		// Buckets are added from priority 0 to 9, so a higher DPRI is drawn above a lower one.
		for (int i = 0; i < 10; i++) {
			List<List<OMGraphic>> l = displayPrioList.get(i);
			for (int j = 0; j < 10; j++) {
				List<OMGraphic> ll = l.get(j);
				// Reverses the bucket in place, so within one bucket the graphic filed first is
				// added last and drawn on top.
				Collections.reverse(ll);
				for (OMGraphic p : ll) {
					cellContents.add(p);
				}
			}
		}
		return cellContents;
	}

	/**
	 * DPRI.v and FTYP.v are used directly as list indexes and must lie in 0..9.
	 */
	private void addToDisplayPriorityList(S52PresentationLibrary.S52_LUP lup, S52Poly poly, Predicate textPred) {
		OGRFeatureDefn feature_defn = poly.getFeature().getDefnRef();
		String featureName = feature_defn.GetName();
		// depth and dredged areas are kept apart and ordered by depth
		if (featureName.equals("DEPARE") || featureName.equals("DRGARE")) {
			deptAreas.add(poly);
		} else {
			List<List<OMGraphic>> diPrioriList = displayPrioList.get(lup.DPRI.v);
			diPrioriList.get(lup.FTYP.v).add(poly);
		}
		// Labels that pass textPred always go to bucket [8][5], whatever the priority of their
		// feature, including depth areas.
		for (S52Text txt : poly.getLables()) {
			if (textPred.evaluate(txt.getDisplayGroup())) {
				List<List<OMGraphic>> diPrioriList = displayPrioList.get(8);
				diPrioriList.get(5).add(txt);
			}
		}
	}

	/**
	 * Treats lls as consecutive coordinate pairs, so it needs an even length of at least two; the
	 * bounds are converted from radians to degrees.
	 */
	private Envelope bbox(float[] lls) {
		GeneralPath result = new GeneralPath();
		result.moveTo(lls[0], lls[1]);
		for (int i = 2; i < lls.length; i = i + 2) {
			result.lineTo(lls[i], lls[i + 1]);
		}
		Rectangle2D bbox = result.getBounds2D();
		return new Envelope(ProjMath.radToDeg(bbox.getMinX()), ProjMath.radToDeg(bbox.getMinY()),
				ProjMath.radToDeg(bbox.getMaxX()), ProjMath.radToDeg(bbox.getMaxY()));
	}
}

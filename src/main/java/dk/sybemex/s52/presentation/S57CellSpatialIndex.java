/*
 * Stores S-57 cell polygons in an STR-tree keyed by envelope and, for a lat/lon box, returns the
 * hits as an OMGraphicList in drawing order. getList keeps polygons whose category passes the
 * predicate and sends DEPARE and DRGARE features to deptAreas. Other polygons go to a 10 by 10
 * grid indexed by display priority, then feature type, and accepted labels go to one fixed bucket.
 * Depth areas are emitted first, then the buckets in index order; deptAreas is emptied after each
 * query and the grid is rebuilt at the start of the next.
 */
package dk.sybemex.s52.presentation;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.ProjMath;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.SpatialIndex;
import com.vividsolutions.jts.index.strtree.STRtree;

import dk.sybemex.enc.utils.Predicate;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.Geometry;

// A spatial index class for caching and efficient retrieval of S-57 cell data 
public class S57CellSpatialIndex {

    private static final Logger log = Logger.getLogger(S57CellSpatialIndex.class.getName());

    /**
     * JTS builds an STRtree on its first query and rejects later inserts, so every add must come
     * before the first getList.
     */
    SpatialIndex index = new STRtree();
    /**
     * The outer index is the DPRI value and the inner index is the FTYP value, each 0 to 9.
     */
    List<List<List<OMGraphic>>> displayPrioList = new ArrayList<List<List<OMGraphic>>>();
    List<S52Poly> deptAreas = new ArrayList<S52Poly>();

    public S57CellSpatialIndex() {
        initDisplayPriorityList();
    }

    private void initDisplayPriorityList() {
        displayPrioList.clear();
        for (int i = 0; i < 10; i++) {
            ArrayList<List<OMGraphic>> tNamList = new ArrayList<List<OMGraphic>>();
            for (int j = 0; j < 10; j++)
                tNamList.add(new ArrayList());
            displayPrioList.add(tNamList);
        }
    }

    public void add(S52Poly graphics) {
        double[] extent = new double[4];
        Geometry geom = graphics.feature.GetGeometryRef();
        geom.GetEnvelope(extent);
        // GetEnvelope fills minX, maxX, minY, maxY, so the Y range becomes the envelope's first
        // axis; this matches getList, which puts latitude first.
        index.insert(new Envelope(extent[2], extent[3], extent[0], extent[1]),
                graphics);
    }

    public OMGraphicList getList(float lat1, float lon1, float lat2, float lon2, Predicate pred, Predicate textPred) {
        Envelope env = new Envelope(Math.min(lat1,lat2),
                                    Math.max(lat1,lat2), 
                                    Math.min(lon1,lon2),
                                    Math.max(lon2,lon1));

        List objsInside = index.query(env); // retrieve data
        initDisplayPriorityList();
        
        OMGraphicList cellContents = new OMGraphicList();
        cellContents.setTraverseMode(OMGraphicList.LAST_ADDED_ON_TOP);
        
        log.debug("objects inside " + objsInside.size() + "\nenv=" + env + "\n"+lat1+" "+lon1+" "+lat2+" "+lon2);
        
        for (Object o: objsInside) {
            if ( o instanceof S52Poly ) {
                S52Poly poly = (S52Poly) o;
                if (pred.evaluate(poly.lup.LUCM)) {
                    addToDisplayPriorityList(poly.lup, poly, textPred);
                }
            }
        }
        
        // Ascending by DRVAL1: values 0, 10 and 5 sort to 0, 5, 10, and the reverse below yields
        // 10, 5, 0, so the 0 area is added last and drawn on top.
        Collections.sort(deptAreas, new Comparator<S52Poly>() {
            @Override
            public int compare(S52Poly o1, S52Poly o2) {
                double dept1 = o1.getFeature().GetFieldAsDouble("DRVAL1");
                double dept2 = o2.getFeature().GetFieldAsDouble("DRVAL1");
                return Double.compare(dept1, dept2);
            }
        });
        
        // After the reverse, the deepest DRVAL1 comes first. With LAST_ADDED_ON_TOP, later
        // entries are drawn above earlier ones.
        Collections.reverse(deptAreas);
        for(S52Poly p: deptAreas) { // dept areas first, at the bottom
            cellContents.add(p);
        }
        deptAreas.clear();
        for(int i=0; i<10; i++) {
            List<List<OMGraphic>> l = displayPrioList.get(i);
            for(int j=0; j<10; j++) {
                List<OMGraphic> ll = l.get(j);
                // Reversing makes the last-inserted graphic of each bucket the first added, so it
                // is drawn lowest. Lower priority indices are added before higher ones.
                Collections.reverse(ll);
                for(OMGraphic p: ll)
                    cellContents.add(p);
            }
        }
        
        return cellContents;
    }

    void addToDisplayPriorityList(S52PresentationLibrary.S52_LUP lup, S52Poly poly, Predicate textPred) {
        FeatureDefn feature_defn = poly.getFeature().GetDefnRef();
        String featureName = feature_defn.GetName();
        if ( featureName.equals("DEPARE") || 
             featureName.equals("DRGARE") )
            deptAreas.add(poly);
        else {
            // A DPRI or FTYP value outside 0 to 9 throws IndexOutOfBoundsException here.
            List<List<OMGraphic>> diPrioriList = displayPrioList.get(lup.DPRI.v);
            diPrioriList.get(lup.FTYP.v).add(poly);
        }

        for (S52Text txt : poly.getLables()) {
            if (textPred.evaluate(txt.getDisplayGroup())) {
                // Every accepted label goes to priority 8, feature-type slot 5, so it draws above
                // all buckets with a lower priority index.
                List<List<OMGraphic>> diPrioriList = displayPrioList.get(8);
                diPrioriList.get(5).add(txt);
            }
        }
    }

    /** compute bounding box in degrees */
    Envelope bbox(float[] lls) {
        // Pairs in lls are read as (x, y) in radians; an odd-length array throws
        // ArrayIndexOutOfBoundsException at lls[i + 1].
        GeneralPath result = new GeneralPath();
        result.moveTo(lls[0], lls[1]);
        for (int i = 2; i < lls.length; i = i + 2) {
            result.lineTo(lls[i], lls[i + 1]);
        }
        Rectangle2D bbox = result.getBounds2D();
        return new Envelope(
                ProjMath.radToDeg(bbox.getMinX()),
                ProjMath.radToDeg(bbox.getMaxX()),
                ProjMath.radToDeg(bbox.getMinY()),
                ProjMath.radToDeg(bbox.getMaxY()));
    }
}

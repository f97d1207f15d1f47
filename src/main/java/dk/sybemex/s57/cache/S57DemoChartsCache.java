package dk.sybemex.s57.cache;

import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRGeometry;
import dk.sybemex.s57.S57CellMetaInfoComparator;
import dk.sybemex.s57.S57DataSource;
import dk.sybemex.s57.S57Layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Cache holding the meta info of a fixed set of demo charts.
 */
public class S57DemoChartsCache implements S57DataCacheInterface {
    private static final Logger log = Logger.getLogger(S57DemoChartsCache.class.getName());
    /**
     * Relative paths, passed to Open as written.
     */
    static final String []charts = {"ENC_ROOT/US5CA16M/US5CA16M.000", 
		"ENC_ROOT/US3CA15M/US3CA15M.000",
		"ENC_ROOT/US5CA12M/US5CA12M.000",
		"ENC_ROOT/US3CA14M/US3CA14M.000",
		"ENC_ROOT/US5CA13M/US5CA13M.000",
    	"ENC_ROOT/US3CA52M/US3CA52M.000",
    	"ENC_ROOT/US5CA21M/US5CA21M.000"};
    private List<S57CellMetaInfo> s57Files = new ArrayList<S57CellMetaInfo>();
    /**
     * Loads and parses a .000 s57 file
     *
     * @param fileName the cell file
     */
    private void loadS57MetaInfo(String fileName) {
    	S57DataSource data = new S57DataSource();

    	if(!data.Open(fileName, 0)) {
    		log.error(fileName+" is not opened");
    		return;
    	}
    	
    	log.debug("loading "+fileName);

    	S57Layer meta = data.GetLayerByName("M_COVR");
    	if(null != meta) {
        	OGRFeature feature = null;
        	// The first coverage feature with CATCOV 1 supplies the cell outline.
        	while ((feature = meta.GetNextFeature()) != null) {
            	String catcov = feature.GetFieldAsString("CATCOV");
            	if(catcov != null && !"".equals(catcov) && Integer.parseInt(catcov) == 1) {
            		log.debug("found catcov==1");
            		break;
             	}
           }
        	if (feature == null) return;
	
		OGRGeometry geom = feature.GetGeometryRef(); 
		int nRingCount = geom.GetGeometryCount();
		for(int iRing = 0; iRing < nRingCount; iRing++)
		{
			OGRGeometry nestedGeom = geom.GetGeometryRef(iRing);
			
			// Two slots per point: a ring of 5 points gives 10 values.
			double []latlons = new double[nestedGeom.GetPointCount()*2];
			int j = 0;
			for(int i=0; i<nestedGeom.GetPointCount(); i++) {
			        double x = nestedGeom.GetX(i);	
				double y = nestedGeom.GetY(i);
			
			        // stored as lat, lon pairs
			        latlons[j++] = (float)y;
			    	latlons[j++] = (float)x;
			}
			// Demo cells are always plain S57, and the entry keeps the relative path.
			s57Files.add(new S57CellMetaInfo(fileName, false, latlons));
			// Only the first ring is kept.
			break;
		}
	} else {
		log.debug("No meta layer found");
	}
    }

    /**
     * returns the cached s57files in sorted order
     * @return a list of cell meta info
     */
    @Override
    public List<S57CellMetaInfo> getFilesSorted() {
        // Sorts in place and returns the held list.
        Collections.sort(s57Files, new S57CellMetaInfoComparator());
        return s57Files;
    }
    
    /**
     * Loads the built-in demo charts; the given paths are ignored.
     */
    @Override
    public S57DataCacheInterface loadCells(String[] pathToS57Cells, String []pathToS63Cells) {
    	
    	// we dont need to verify the license so we just handle the files
    	for(String s: charts) {
    		// Each call appends again; the list is never cleared.
    		loadS57MetaInfo(s);
    	}
    	return this;
    }
}

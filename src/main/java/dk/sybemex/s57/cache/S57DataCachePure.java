package dk.sybemex.s57.cache;

import dk.sybemex.enc.repository.Repository;
import dk.sybemex.enc.s63.MetaPermitFileEntry;
import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRGeometry;
import dk.sybemex.s57.S57CellMetaInfoComparator;
import dk.sybemex.s57.S57DataSource;
import dk.sybemex.s57.S57Layer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Cache holding the meta info of a set of preloaded charts.
 */
public class S57DataCachePure implements S57DataCacheInterface {
    private static final Logger log = Logger.getLogger(S57DataCachePure.class.getName());
    /**
     * Never cleared, so each loadCells call adds to the entries already held.
     */
    private List<S57CellMetaInfo> s57Files = new ArrayList<S57CellMetaInfo>();
    /**
     * Loads and parses a .000 s57 file
     *
     * @param file the cell file
     * @param maps the permitted S63 cell file names, or null for plain S57 cells
     */
    private void loadS57MetaInfo(File file, Set<String> maps) {
    	log.debug("Checking "+file);
        if(file.isFile()) {
	    	boolean isS63 = false;
	    	S57DataSource data = null;
	    	String fileName = null;
	    	try {
	
	    	fileName = file.getAbsolutePath();

    		// Only base cells (.000) are read; update files with other extensions are skipped
    		// before any decryption.
    		if(!file.getAbsolutePath().endsWith(".000"))
    			return;
    		// check if this map is in the permit list
			if (maps != null) {
				// Permit names are bare file names, so the directory the cell was found in is
				// ignored.
				if (!maps.contains(file.getName()))
					return;
				isS63 = true;
				fileName = Repository.getInstance().getDecryptedFile(file);
				if (fileName.equals("")) {
					log.warn("Could not decrypt " + file);
                    		return;
				}
			} // end if(maps != null)
	    	data = new S57DataSource();
	
	    	if(data.Open(fileName, 0)) {
	    		log.debug("loading "+fileName);
	
	    		S57Layer meta = data.GetLayerByName("M_COVR");
	    		if(null != meta) {
	            	OGRFeature feature = null;
	            	// Stops at the first coverage feature with CATCOV 1; its geometry is the cell
	            	// outline read below.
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
	    			
	    			double []latlons = new double[nestedGeom.GetPointCount()*2];
	    			int j = 0;
	    			for(int i=0; i<nestedGeom.GetPointCount(); i++) {
    			    	double x = nestedGeom.GetX(i);	
    			    	double y = nestedGeom.GetY(i);
    			
    			    	// stored as lat, lon pairs
    			    	latlons[j++] = y;
    			    	latlons[j++] = x;
	    			}
	    			// Keeps the path of the file found, not the decrypted copy removed in the
	    			// finally block.
	    			s57Files.add(new S57CellMetaInfo(file.getAbsolutePath(), isS63, latlons));
	    			log.debug("Adding "+file+ " "+Arrays.toString(latlons));
	    			// Only the first ring is kept, giving one entry per cell.
	    			break;
	    		}
	    	} else {
	    		log.debug("No meta layer found");
	    	}
	    	} else {
	    		log.error(fileName+" is not opened");
	    	} 
	    	} finally {
	    		// Removes the decrypted copy on every exit after decryption, including exceptions.
	    		if(isS63 && !fileName.equals("")) {
	    	    	Repository.getInstance().removeDecryptedFile(fileName);
	    		}

	    	}
        }
    }

    /**
     * returns the cached s57files in sorted order
     * @return a list of cell meta info
     */
    @Override
    public List<S57CellMetaInfo> getFilesSorted() {
        // Sorts the held list in place and returns it, so each call re-sorts.
        Collections.sort(s57Files, new S57CellMetaInfoComparator());
        return s57Files;
    }
    
    private void visitAllDirsAndFiles(File dir, Set<String> maps) {

    	log.debug("Looking at "+dir);
        if (!dir.isDirectory()) {
        	loadS57MetaInfo(dir, maps);
        } else {
        	log.debug("Scanning "+dir+" for .000 files");
        	String[] children = dir.list();
            for (int i=0; children != null && i<children.length; i++) {
                visitAllDirsAndFiles(new File(dir, children[i]), maps);
            }
        }
    }
    
    /**
     * TEST
     * @param args
     */
    public static void main(String[] args) {
    	S57DataCachePure c = new S57DataCachePure();
    	c.loadCells(new String[] {"/opt/s57/03B005/ENC_ROOT/DK/"}, null);
		System.out.println(c.getFilesSorted());
	}
    
    /**
     * Scans the given paths and loads the meta info of all .000 cells found.
     * S63 cells are only loaded when the repository is valid and holds a permit for them.
     */
    @Override
    public S57DataCacheInterface loadCells(String[] pathToS57Cells, String[] pathToS63Cells) {
    	
    	// we dont need to verify the license so we just handle the files
    	if(pathToS57Cells != null) {
    		for(String s: pathToS57Cells) {
    			visitAllDirsAndFiles(new File(s), null);
    		}
    	}
    	// Any failure while reading permits or S63 cells is printed and swallowed; cells loaded so
    	// far stay cached.
    	try {
    	if(pathToS63Cells != null &&
    		Repository.getInstance() != null && Repository.getInstance().isRepositoryValid()) {
    		
			List<MetaPermitFileEntry> entries = Repository.getInstance()
				.getCellPermits();
			HashSet<String> maps = new HashSet<String>();
			for (MetaPermitFileEntry perm : entries) {
				// Adding .000 makes permit names match the base cell file names checked on load.
				maps.add(perm.getCellPermit().getCellName()
						.getCellDataFileName() + ".000");
			}
    		for(String s: pathToS63Cells) {
    			visitAllDirsAndFiles(new File(s), maps);
    		}

    	}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return this;
    }
}

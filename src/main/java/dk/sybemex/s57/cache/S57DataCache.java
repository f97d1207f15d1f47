/*
 * Builds the cell list by walking directory trees instead of reading a catalog. It opens each .000
 * file with GDAL's OGR and takes the cell outline from the M_COVR coverage layer. The constructor
 * visits the S-57 roots without a permit set and, when the repository is valid, the S-63 roots
 * with a set of permitted file names. visitAllDirsAndFiles recurses and hands each plain file to
 * loadS57MetaInfo. An S-63 file is decrypted to a separate file for reading and that file is
 * removed afterward, while the entry keeps the encrypted path.
 */
package dk.sybemex.s57.cache;

import dk.sybemex.enc.repository.Repository;
import dk.sybemex.enc.s63.MetaPermitFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

public class S57DataCache {
	private static final Logger log = Logger.getLogger(S57DataCache.class.getName());

	List<S57CellMetaInfo> s57Files;
    
    public S57DataCache(String[] s57Paths, String[] s63Paths) {
    	
        s57Files = new ArrayList<S57CellMetaInfo>();
        
    	if (s57Paths!=null) {
    		for (String s : s57Paths) {
    			visitAllDirsAndFiles(new File(s), null);
    		}
    	}
    	try {
	    	// Each permit name is the cell's data file name plus ".000", and is compared against
	    	// File.getName() of each candidate file.
	    	if (s63Paths != null && null!=Repository.getInstance() && Repository.getInstance().isRepositoryValid()) {
	    		List<MetaPermitFileEntry> entries = Repository.getInstance().getCellPermits(); 
	    		HashSet<String> maps = new HashSet<String>();
	    		for (MetaPermitFileEntry perm : entries) {
	    			maps.add(perm.getCellPermit().getCellName().getCellDataFileName() + ".000");
	    		}
	    		for (String s: s63Paths)
	    			visitAllDirsAndFiles(new File(s), maps);

	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
    /**
     * A non-null maps marks an S-63 walk: files not in it are skipped, and the rest are decrypted
     * before OGR opens them. Files not ending in .000 are ignored.
     */
    private void loadS57MetaInfo(File file, Set<String> maps) {
        String fileName = null;
    	if (!file.isFile()) return;
    	boolean isS63 = false;
    	DataSource data=null;
        try {
        	fileName = file.getAbsolutePath();
            if (file.getAbsolutePath().endsWith(".000")) {
            	if (maps != null) {
            		if (!maps.contains(file.getName())) {
            			return;
            		}
            		isS63=true;
            		fileName = Repository.getInstance().getDecryptedFile(file);
            		// An empty result from the repository counts as a failed decryption. The
            		// finally block then skips removal, because it requires a non-empty name.
            		if (fileName.equals("")) {
            			log.warn("Could not decrypt "+file.getAbsolutePath());
            			return;
            		}
            	} 
            	data = ogr.Open(fileName, 0);
            	if (data != null) {
            		log.debug("loading "+fileName);
                    Layer meta = data.GetLayerByName("M_COVR");
                    if (null==meta) {
                    	log.debug("No meta layer found");
                    	return;
                    }
                    Feature feature = null;
                    // Stops at the first M_COVR feature whose CATCOV is 1. A non-numeric CATCOV
                    // throws NumberFormatException out of the method after the finally block runs.
                    // If no feature matches, feature is null when the loop ends and no entry is
                    // added.
                    while ((feature = meta.GetNextFeature()) != null) {
                        String catcov = feature.GetFieldAsString("CATCOV");
                        if (catcov!=null && !"".equals(catcov) && Integer.parseInt(catcov)==1) {
                        	log.debug("found catcov==1");
                        	break;
                        }
                    }
                    if (feature == null) return;
                    Geometry geom = feature.GetGeometryRef();
		            int nRingCount = geom.GetGeometryCount();

		            for( int iRing = 0; iRing < nRingCount; iRing++ )
		            {
		                  Geometry nestedGeom = geom.GetGeometryRef( iRing );
		                  // Only the first ring is used. OGR's X is longitude and Y is latitude,
		                  // so each pair is written as Y then X, narrowed to float precision.
		                  double[] latlons = new double[nestedGeom.GetPointCount() * 2];
		                  int j = 0;
		                  // stored as lat, lon pairs
		                  for( int i = 0; i < nestedGeom.GetPointCount(); i++ )
		                  {
		                        double x = nestedGeom.GetX( i );
		                        double y = nestedGeom.GetY( i );
		                        latlons[j++] = (float)y;
		                        latlons[j++] = (float)x;
		                  }
		                  // Stores the original path, not the decrypted one, because the decrypted
		                  // file is deleted in the finally block. getFileDataPath decrypts again
		                  // when the data is needed.
		                  s57Files.add(new S57CellMetaInfo(file.getAbsolutePath(), isS63, latlons));
		                  break; //only from first
		            	}
                    meta.delete();
            	} else {
            		log.error(fileName +" is not opened by ogr!");
            	}
            }
            
        } finally {
        	// Releases the native data source before the decrypted file it reads is removed.
        	if (data != null) {
        		data.delete();
        	}
        	if (isS63 && !fileName.equals("")) Repository.getInstance().removeDecryptedFile(fileName);
        }
    }
    

    public List<S57CellMetaInfo> getFilesSorted() {
        // Sorts by ascending level. Collections.sort is stable, so entries with equal levels keep
        // the order they were found in. The internal list is sorted in place and returned.
        Collections.sort(s57Files, new Comparator<S57CellMetaInfo>() {
			@Override
			public int compare(S57CellMetaInfo o1, S57CellMetaInfo o2) {
				if (o1.level > o2.level) return 1;
				if (o1.level == o2.level) return 0;
				return -1;
			}
		});
        return s57Files;
    }


    /**
     * Walks the tree depth-first, and a path that is not a directory goes straight to
     * loadS57MetaInfo. dir.list() returns null on an I/O error, and the loop condition then skips
     * that directory.
     */
    public void visitAllDirsAndFiles(File dir, Set<String> maps) {
        if (!dir.isDirectory()) {
        	loadS57MetaInfo(dir, maps);
        }
        else {
            String[] children = dir.list();

            for (int i=0; children != null && i<children.length; i++)
                visitAllDirsAndFiles(new File(dir, children[i]), maps);
        }
    }
    
    public static void main(String[] args) {
    	// Scans one fixed directory tree and prints the sorted entries by their paths.
    	S57DataCache c = new S57DataCache(new String[]{"/opt/s57/03B005/ENC_ROOT/DK/"}, null);
    	System.out.println(c.getFilesSorted());
	}

}

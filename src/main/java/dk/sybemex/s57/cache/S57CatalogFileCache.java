/*
 * Builds an in-memory list of chart cell entries by reading S-57 exchange catalog files in ISO
 * 8211 format rather than by walking directories. loadCells passes each S-57 catalog path, then
 * each S-63 catalog path, to loadCatalog. loadCatalog appends one S57CellMetaInfo for each binary
 * .000 cell record and uses the record's bounding box as the cell outline. For S-63 catalogs, a
 * cell is kept only when its name appears in a set built from the repository's cell permits.
 */
package dk.sybemex.s57.cache;

import dk.sybemex.enc.repository.Repository;
import dk.sybemex.enc.s63.MetaPermitFileEntry;
import dk.sybemex.iso8211.DDFModule;
import dk.sybemex.iso8211.DDFRecord;
import dk.sybemex.s57.S57CellMetaInfoComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class S57CatalogFileCache implements S57DataCacheInterface {
	private static final Logger log = Logger.getLogger(S57CatalogFileCache.class.getName());

	/**
	 * Collects entries from every loadCatalog call and is never cleared, so repeated loads
	 * accumulate. getFilesSorted hands out this same list.
	 */
	private List<S57CellMetaInfo> s57Files;
    
    public S57CatalogFileCache() {
    		s57Files = new ArrayList<S57CellMetaInfo>();
    }

	@Override
	public List<S57CellMetaInfo> getFilesSorted() {
        // Sorts in place with S57CellMetaInfoComparator and returns the internal list itself, not
        // a copy.
        Collections.sort(s57Files, new S57CellMetaInfoComparator());
        return s57Files;
	}

	/**
	 * Reads one catalog and appends its cell entries. validS63maps must be non-null when isS63 is
	 * true, because it is checked for every .000 record. If the file fails to open, the error is
	 * logged and nothing is added.
	 */
	public void loadCatalog(String catalog, boolean isS63, Set<String> validS63maps) {
    	DDFModule oModule = new DDFModule();
    	try {
			oModule.open( catalog );
		} catch (Exception e) {
       	 	log.error(String.format( "The file %s isn't an S-57 catalog file.\n", catalog ), e);
       	 	oModule.close();
       	 	return;
		}
    	
    	if (log.isDebugEnabled() && null!=validS63maps) {
    		for (String m:validS63maps) {
    			log.debug("permit for: "+m);
    		}
    	}
    	// Cell FILE paths in the catalog are relative to the catalog's own directory.
    	String baseDir = new File(catalog).getParent();
        DDFRecord poRecord;
        
        poRecord = oModule.readRecord();
        if (poRecord==null) {
       	 	oModule.close();
       	 	return;        	
        }
        // The first record must carry a CATD field, and the module must define an IMPL subfield
        // for it. Otherwise the file is not treated as a catalog and nothing is added.
        if (poRecord.findField( "CATD", 0 ) == null || oModule.findFieldDefn( "CATD" ).findSubfieldDefn( "IMPL" ) == null)
        {
       	 	oModule.close();
       	 	return;
       	 }
        
        try {
        // The loop starts from the first record, which has already been read, so that record is
        // processed too. The finally block closes the module even if a subfield read throws.
        for ( ; poRecord != null; poRecord = oModule.readRecord() )
        {
            if ( poRecord.findField( "CATD", 0 ) != null && "BIN".equals(poRecord.getStringSubfield("CATD",0,"IMPL",0)) )
            {
                String  pszFile = poRecord.getStringSubfield("CATD",0,"FILE",0);

                if( pszFile.endsWith( ".000" ) ) {
                	// check permit
                	if (isS63) {
                		// Takes the nine characters before the last "000" plus the extension,
                		// which matches the "<name>.000" form of the permit set. For
                		// "DK/ABCDEFGH.000" the match is at index 12, so substring(3) gives
                		// "ABCDEFGH.000".
                		String shortName=pszFile.substring(pszFile.lastIndexOf("000")-9);
                		if (!validS63maps.contains(shortName)) {
                			continue;
                		}
                	}

                	// With SLAT 55, WLON 10, NLAT 56 and ELON 12, the ring below becomes 55,10
                	// 55,12 56,12 56,10 55,10.
                	float slat = (float)poRecord.getFloatSubfield("CATD",0,"SLAT",0);
	                float wlon = (float)poRecord.getFloatSubfield("CATD",0,"WLON",0);
	                float nlat = (float)poRecord.getFloatSubfield("CATD",0,"NLAT",0);
	                float elon = (float)poRecord.getFloatSubfield("CATD",0,"ELON",0);
	                // The outline as a closed ring of lat/lon pairs round the four corners.
	                double[] latlons = new double[] {slat, wlon, slat, elon, nlat, elon, nlat, wlon, slat, wlon};
	                String fileName = baseDir+File.separator+pszFile;
	                //protect for \ files.
	                fileName = fileName.replaceAll("\\\\", "/");
                    log.debug( String.format( "Got path %s from CATALOG. Extent %s", fileName, Arrays.toString(latlons)));
                    s57Files.add(new S57CellMetaInfo(fileName, isS63, latlons));
                }
            }
        }
        } finally {
        oModule.close();
        }
    }
    
    @Override
    public S57DataCacheInterface loadCells(String[] pathToS57Cells, String[] pathToS63Cells) {
    	    	
    	// S-57 catalogs load first and need no permits.
    	if (pathToS57Cells!=null) {
    		for (String catalog : pathToS57Cells) {
    			loadCatalog(catalog, false, null);
    		}
    	}
    	
    	try {
	    	// S-63 catalogs load only when the repository exists and is valid. Each permit
	    	// contributes its cell's data file name with ".000" appended, the same form
	    	// loadCatalog compares against.
	    	if (pathToS63Cells != null && null!=Repository.getInstance() && Repository.getInstance().isRepositoryValid()) {
	    		List<MetaPermitFileEntry> entries = Repository.getInstance().getCellPermits(); 
	    		Set<String> maps = new HashSet<String>();
	    		for (MetaPermitFileEntry perm : entries) {
	    			maps.add(perm.getCellPermit().getCellName().getCellDataFileName() + ".000");
	    		}
	    		for (String catalog: pathToS63Cells) {
	    			loadCatalog(catalog, true, maps);
	    		}

	    	}
    	} catch (Exception e) {
    		log.error("Error using path "+Arrays.toString(pathToS63Cells),e);
    	}
    	// Returns this so a call to getFilesSorted can follow directly.
    	return this;
    }
    
    public static void main(String[] args) {
    	// Loads one fixed catalog path as a manual run and prints nothing.
    	S57CatalogFileCache c = new S57CatalogFileCache();
    	c.loadCells(new String[]{"/opt/s57/03B005/ENC_ROOT/CATALOG.031"}, null);
	}

}

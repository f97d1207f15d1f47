/*
 * Describes one chart cell: its file path, whether it is S-63, a level digit taken from the file
 * name, and its outline. The outline is held both as an OpenMap region and as a GeneralPath with
 * latitude on the x axis and longitude on the y axis. For an S-63 cell, getFileDataPath asks the
 * repository for a decrypted file on each call.
 */
package dk.sybemex.s57.cache;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoRegion;
import com.vividsolutions.jts.geom.Envelope;

import dk.sybemex.enc.repository.Repository;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;

public class S57CellMetaInfo extends GeoRegion.Impl {
    private boolean      isS63;
    public String            filePath;
    public int               level;
    private GeneralPath region;

    public S57CellMetaInfo (String path, boolean isS63, double[] extent) {
        super(extent);
        this.isS63 = isS63;
        this.filePath = path;
        String name = new File(path).getName();
        // Uses the third character of the file name as a digit; for example, "AB5CDEFG.000" gives
        // 5. S57DataCache sorts on this value. A name shorter than three characters throws.
        level = name.charAt(2) - '0';

        region = makePoly(getPoints().toPointArray());
    }

    @Override
    public String toString () {
        return filePath;
    }

    public GeneralPath getRegion() {
        return region;
    }

    public String getFileDataPath() {
    	if (!isS63) return filePath;
    	return Repository.getInstance().getDecryptedFile(new File(filePath));
    }
    
    /**
     * Traces the points in order as one path, with latitude as x and longitude as y. An empty
     * array throws on pts[0].
     */
    static GeneralPath makePoly (Geo[] pts) {
        GeneralPath result = new GeneralPath();
        result.moveTo((float) pts[0].getLatitude(),
                      (float) pts[0].getLongitude());
        for (int i = 1; i < pts.length; i++)
            result.lineTo((float) pts[i].getLatitude(),
                          (float) pts[i].getLongitude());
        return result;
    }

    public boolean isS63 () {
        return isS63;
    }

    /**
     * JTS's Envelope sorts its two x and two y arguments into min and max, so passing max x first
     * still gives correct bounds. Here x is latitude and y is longitude.
     */
    public Envelope getEnvelope() {
        Rectangle2D bbox = getRegion().getBounds2D();
        return new Envelope(bbox.getMaxX(),		// maxx
                            	bbox.getMinX(),	// minx
				            		bbox.getMinY(),		// miny
				            		bbox.getMaxY()			// maxy 
				           		);    }
}

/*
 * Command-line tool that opens an OGR data source and prints each feature of each layer: its
 * definition name, field count, ID, each field's name, type and value, and then its geometry.
 * dumpGeom recurses into sub-geometries and prints vertices only for geometries with no children.
 * Each envelope it prints also widens the static global_extent.
 */
package dk.sybemex.s52.presentation;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

public class ogrinfo {

    /**
     * Shared across every dumpGeom call and never reset. Indices 0 and 2 hold minimums, and 1 and
     * 3 hold maximums; they start empty, so the first geometry sets them.
     */
    public static double[] global_extent = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
    
    public static void main(String[] args) { 
 
        // With no argument it prints usage and exits with status 0.
        if (args.length < 1) {
            System.out.println("Usage: ogrinfo <input_file>\n");
            System.exit(0);
        }
        // Registers all OGR drivers so Open can pick one for the file's format.
        ogr.RegisterAll();
        
        // The second argument 0 opens the source read-only; a null result means no driver could
        // open it.
        DataSource data = ogr.Open(args[0], 0);
        if (data == null) {
            System.err.println("FAILURE: Unable to open datasource " + args[0]);
            System.exit(1);
        }
        for(int i = 0; i < data.GetLayerCount(); i++) {
            Layer layer = data.GetLayerByIndex(i);
            ogrinfo.dumpLayer(layer);
        }
    }
    
    public static void dumpLayer(Layer layer) {
        // Restarts reading at the first feature, so the layer is dumped in full even if it was
        // read before.
        layer.ResetReading();
        Feature feature = null;
        while ( (feature=layer.GetNextFeature()) != null) {
            dumpFeatureData(feature,layer);
            
            Geometry geom = feature.GetGeometryRef(); 
            // False means every vertex is printed.
            boolean do_not_show_vertices = false;
            if (geom != null)
                dumpGeom(geom,do_not_show_vertices);
            else 
                System.out.println("expected Geometry but got null");
        }
    }
    
    // dump overview
    public static void dumpFeatureData(Feature feature, Layer layer) {
        FeatureDefn feature_defn = layer.GetLayerDefn();
        feature_defn = feature.GetDefnRef();

        System.out.println("Feature definition's name: " + feature_defn.GetName());
        System.out.println("Nr of fields: " + feature_defn.GetFieldCount());
        System.out.println("Feature ID: " + feature.GetFID());

        for(int i = 0; i < feature_defn.GetFieldCount(); i++) {
            System.out.println("Field " + i);
            FieldDefn field_defn = feature_defn.GetFieldDefn(i);
            System.out.println("  Field name: " + field_defn.GetNameRef());

            int type = field_defn.GetFieldType();
            System.out.println("  Field type: " + field_defn.GetFieldTypeName(type) + " (" + type + ")");

            String field = feature.GetFieldAsString(i);
            System.out.println("  Field value: " + field);
        }
    }
    
    public static void dumpGeom(Geometry geom, boolean doNotShowVertices) {
        
        System.out.println("Geometry type: " + geom.GetGeometryType());
        System.out.println("Geometry name: " + geom.GetGeometryName());
        
        double extent[] = new double[4];
        geom.GetEnvelope(extent);

        // Printed as minX, minY, maxX, maxY, which reorders GetEnvelope's minX, maxX, minY, maxY
        // layout.
        System.out.println("BBox: " + extent[0] + "," + extent[2] + "," + extent[1] + "," + extent[3]);
        
        int e[] = new int[]{ 0, 2 };
        // Example: if global_extent holds minX 10 and this envelope has minX 8, index 0 becomes 8;
        // the maximum indices below can only grow.
        for(int i: e) 
            if (global_extent[i] > extent[i])
                global_extent[i] = extent[i];
        int ee[] = new int[]{ 1, 3 };
        for(int i: ee)
            if (global_extent[i] < extent[i])
                global_extent[i] = extent[i];
        
        // Collections and polygons report child geometries; each child is dumped with the same
        // flag, and only leaves print their points.
        if (geom.GetGeometryCount() > 0) {
            for (int i = 0; i < geom.GetGeometryCount(); i++) {
                Geometry child = geom.GetGeometryRef(i);
                dumpGeom(child,doNotShowVertices);
            }
        }
        else {
            System.out.println("PointCount: " + geom.GetPointCount());
            if(!doNotShowVertices) {
                for(int i = 0; i < geom.GetPointCount(); i++) {
                    double x = geom.GetX(i);
                    double y = geom.GetY(i);
                    double z = geom.GetZ(i);
                    System.out.println("  " + x + " " + y + " " + z);
                }
            }
        }
    }
}

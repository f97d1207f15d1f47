/*
 * Command-line dump of every layer of an S-57 data source. For each feature it prints the
 * definition name, field count, feature ID, and each field's name, type and raw value. It then
 * walks the geometry recursively, printing each part's type, bounding box and vertices. Every
 * envelope seen is merged into global_extent.
 */
package dk.sybemex.s57;

/**
 *  Equivalent to "ogrinfo" utility in gdal.
 *
 */
public class s57info {
    /**
     * Layout is xmin, xmax, ymin, ymax, as GetEnvelope fills it. The mins start at
     * Double.MAX_VALUE and the maxes at -Double.MAX_VALUE, so the first envelope replaces all four
     * values.
     */
    public static double[] global_extent = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};

    public static void main(String[] args) {
        // With no argument, prints usage and exits with status 0.
        if (args.length < 1) {
            System.out.println("Usage: ogrinfo <input_file>\n");
            System.exit(0);
        }

        S57DataSource data = new S57DataSource();
        data.Open(args[0], 0);
        for (int i = 0; i < data.GetLayerCount(); i++) {
            System.out.println("i="+i);
            S57Layer layer = data.GetLayerByIndex(i);
            dumpLayer(layer);
        }
    }

    public static void dumpLayer(S57Layer layer) {
        // Rewinds the layer so the dump starts at the first feature.
        layer.ResetReading();
        OGRFeature feature = null;
        while ((feature = layer.GetNextFeature()) != null) {
            dumpFeatureData(feature, layer);
            OGRGeometry geom = feature.GetGeometryRef(); // a feature need not have a geometry
            // dumpLayer always passes false here, so vertices are printed.
            boolean do_not_show_vertices = false;
            if (geom != null) {
                dumpGeom(geom, do_not_show_vertices);
            } else {
                System.out.println("expected Geometry but got null");
            }
        }
    }

    public static void dumpFeatureData(OGRFeature feature, S57Layer layer) {
        OGRFeatureDefn feature_defn = layer.GetLayerDefn();
        // Fields are listed from the feature's own definition.
        feature_defn = feature.getDefnRef();
        System.out.println("Feature definition's name: " + feature_defn.GetName());
        System.out.println("Nr of fields: " + feature_defn.GetFieldCount());
        System.out.println("Feature ID: " + feature.GetFID());

        for (int i = 0; i < feature_defn.GetFieldCount(); i++) {
            System.out.println("Field " + i);
            OGRFieldDefn field_defn = feature_defn.GetFieldDefn(i);
            System.out.println("  Field name: " + field_defn.GetName());
            int type = field_defn.GetType().getNumber();
            System.out.println("  Field type: " + field_defn.GetType() + " (" + type + ")");
            // String concatenation turns a null raw value into the text "null" instead of
            // throwing.
            String field = "" + feature.GetRawFieldRef(i);
            System.out.println("  Field value: " + field);
        }
    }

    public static void dumpGeom(OGRGeometry geom, boolean do_not_show_vertices) {
        System.out.println("Geometry type: " + geom.getGeometryType());
        System.out.println("Geometry name: " + geom.GetGeometryName());
        double[] extent = new double[4];
        geom.GetEnvelope(extent);
        // Reorders the extent array for printing as xmin, ymin, xmax, ymax.
        System.out.println("BBox: " + extent[0] + "," + extent[2] + "," + extent[1] + "," + extent[3]); // xmin, ymin, xmax, ymax
        // Mins only shrink and maxes only grow. Envelopes 10,12,55,56 then 9,11,56,57 leave
        // 9,12,55,57.
        for (int i : new int[]{0, 2}) {
            if (global_extent[i] > extent[i]) {
                global_extent[i] = extent[i];
            }
        }
        for (int i : new int[]{1, 3}) {
            if (global_extent[i] < extent[i]) {
                global_extent[i] = extent[i];
            }
        }
        // Collections recurse into their parts, so each part's envelope is merged too, and only
        // leaf geometries print vertices.
        if (geom.GetGeometryCount() > 0) {
            // collection (includes all Z types)
            for (int i = 0; i < geom.GetGeometryCount(); i++) {
                dumpGeom(geom.GetGeometryRef(i), do_not_show_vertices);
            }
        } else {
            System.out.println("PointCount: " + geom.GetPointCount());
            if (!do_not_show_vertices) {
                for (int i = 0; i < geom.GetPointCount(); i++) {
                    double x = geom.GetX(i);
                    double y = geom.GetY(i);
                    double z = geom.GetZ(i);
                    System.out.println("  " + x + " " + y + " " + z); // this is 3d (x,y,z)
                }
            }
        }
    }

}

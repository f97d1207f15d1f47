/*
 * Command-line dump of S-57 files. Each file is opened with S57Reader, feature definitions are
 * registered, and every feature is read, timed and counted by definition name. An
 * S57ClassRegistrar is loaded once up front. When it loads, a definition is built for each object
 * class found in the file; otherwise four generic definitions split by geometry type are used. A
 * DSID definition is always added, and the per-name counts are printed followed by the total.
 */
package dk.sybemex.s57;

import dk.sybemex.s52.presentation.utils.TimeProbe;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class s57dump {
    private static final Logger log = Logger.getLogger(s57dump.class);
    /**
     * Upper bound on class codes, used both as the size of the class array and as the scan limit.
     */
    static int MAX_CLASSES = 25000;
    public static void main(String[] papszArgv) {
        try {
            String[] papszOptions = new String[0];
            // File names start at the second argument; the first argument is skipped.
            int opt = 1;
            boolean bUpdate = true;
            boolean bReturnPrimitives = false;
            String pszDataPath = null;
            // With fewer than two arguments, prints usage and exits with status 1.
            if (papszArgv.length < 2) {
                System.out.printf("Usage: s57dump [-pen] [-split] [-lnam] [-return-prim] [-no-update]\n" +
                        "               [-return-link] [-data <dirpath>] filename\n");
                System.exit(1);
            }

            pszDataPath = null;

// Open the registrar for later use.
            S57ClassRegistrar oRegistrar = new S57ClassRegistrar();
            boolean bRegistrarLoaded = oRegistrar.LoadInfo(pszDataPath, null, 1);

            // Sized to the full argument count but filled with one fewer element, so the last slot
            // stays null and ends the loops below. For args {"-x","a.000","b.000"} this gives
            // {"a.000","b.000",null}.
            String[] papszFiles = new String[papszArgv.length];
            System.arraycopy(papszArgv, opt, papszFiles, 0, papszArgv.length - opt);

            for (int iFile = 0; papszFiles != null && papszFiles[iFile] != null; iFile++)
                System.out.printf("Found: %s\n", papszFiles[iFile]);

            // A single exception stops the whole run, because one try block covers every file.
            for (int iFile = 0; papszFiles != null && papszFiles[iFile] != null; iFile++) {

                System.out.printf("<------------------------------------------------------------------------->\n");
                System.out.printf("\nFile: %s\n\n", papszFiles[iFile]);
                TimeProbe timeProbe = new TimeProbe(papszFiles[iFile]);
                timeProbe.start();
                // Options are set before Open, and the resulting option flags feed every
                // definition built below.
                S57Reader oReader = new S57Reader(papszFiles[iFile]);
                oReader.SetOptions(papszOptions);
                int nOptionFlags = oReader.GetOptionFlags();
                // A file that fails to open is skipped without a message.
                if (oReader.Open(0)) {
                    if (bRegistrarLoaded) {
// Collect the classes, and establish registrar preferences.
                        int[] anClassList = new int[MAX_CLASSES];
                        boolean bGeneric = false;
                        int i;

                        for (i = 0; i < MAX_CLASSES; i++)
                            anClassList[i] = 0;

                        // After this call, each non-zero slot index is treated as a class code
                        // that occurs in the file.
                        oReader.CollectClassList(anClassList, MAX_CLASSES);

                        // Class-based mode is set on the reader before any definition is added.
                        oReader.SetClassBased(oRegistrar);

                        System.out.printf("Classes found:\n");
                        for (i = 0; i < MAX_CLASSES; i++) {
                            if (anClassList[i] != 0) {
                                // GetAcronym and GetDescription take no argument and report on the
                                // class just selected.
                                if (oRegistrar.SelectClass(i)) {
                                    System.out.printf("%d: %s/%s\n", i, oRegistrar.GetAcronym(),
                                            oRegistrar.GetDescription());
                                    oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateObjectClassDefn(oRegistrar, i, nOptionFlags));
                                } else {
                                    System.out.printf("%d: unrecognised ... treat as generic.\n", i);
                                    // Unrecognised codes share one generic definition, added once
                                    // after the scan.
                                    bGeneric = true;
                                }
                            }
                        }

                        if (bGeneric)
                            oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateGeomFeatureDefn(OGRwkbGeometryType.wkbUnknown, nOptionFlags));
                    } else {
                        // Without registrar data, features fall into one of four definitions by
                        // geometry: point, line, polygon or none.
                        oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateGeomFeatureDefn(OGRwkbGeometryType.wkbPoint, nOptionFlags));
                        oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateGeomFeatureDefn(OGRwkbGeometryType.wkbLineString, nOptionFlags));
                        oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateGeomFeatureDefn(OGRwkbGeometryType.wkbPolygon, nOptionFlags));
                        oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateGeomFeatureDefn(OGRwkbGeometryType.wkbNone, nOptionFlags));
                    }

                    if (bReturnPrimitives) {
                        oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateVectorPrimitiveFeatureDefn(Constants.RCNM_VI, nOptionFlags));
                        oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateVectorPrimitiveFeatureDefn(Constants.RCNM_VC, nOptionFlags));
                        oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateVectorPrimitiveFeatureDefn(Constants.RCNM_VE, nOptionFlags));
                        oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateVectorPrimitiveFeatureDefn(Constants.RCNM_VF, nOptionFlags));
                    }

                    oReader.AddFeatureDefn(S57FeatureDefinitions.S57GenerateDSIDFeatureDefn());

//
// Read all features and count them per feature definition.
//

                    int nFeatures = 0;
                    Map<String,Integer> map = new HashMap<String,Integer>();
                    OGRFeature poFeature;
                    // Counts features per definition name. For example, three features of A and
                    // one of B give A=3, B=1 and nFeatures 4. HashMap iteration prints them in no
                    // set order.
                    while ((poFeature = oReader.ReadNextFeature(null)) != null) {
                        Integer fCnt = map.get(poFeature.getDefnRef().name);
                        if (fCnt == null) {
                            fCnt = 1;
                        } else {
                            fCnt = fCnt + 1;
                        }
                        map.put(poFeature.getDefnRef().name, fCnt);
                        nFeatures++;

                    }
                    // The probe stops before the counts are printed, so the time covers opening,
                    // setup and reading only.
                    timeProbe.stop();
                    timeProbe.print();
                    for (Map.Entry<String, Integer> e : map.entrySet()) {
                        System.out.println(e.getKey() + " " + e.getValue());
                    }
                    System.out.printf("Feature Count: %d\n", nFeatures);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

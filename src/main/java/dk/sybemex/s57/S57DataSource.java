package dk.sybemex.s57;

import java.util.ArrayList;
import java.util.List;

/**
 * An opened S-57 cell as a set of layers: DSID, then one layer per object class present (in
 * class code order), and "Generic" for the features of unknown classes. Without the object class
 * catalogue the layers are Point, Line, Area and Meta.
 */
public class S57DataSource {
	private final List<S57Layer> layers = new ArrayList<S57Layer>();
	private S57Reader poReader;

	/** False, with no layers, when the file is not an S-57 cell. */
	public boolean Open(String pszFilename, int bTestOpen) {
		poReader = new S57Reader(pszFilename);
		poReader.SetOptions(new String[0]);
		if (!poReader.Open(bTestOpen))
			return false;
		int nOptionFlags = poReader.GetOptionFlags();
		if ((nOptionFlags & Constants.S57M_RETURN_DSID) != 0)
			AddLayer(S57FeatureDefinitions.S57GenerateDSIDFeatureDefn());

		S57ClassRegistrar poRegistrar = new S57ClassRegistrar();
		if (poRegistrar.LoadInfo(null, null, 1)) {
			int[] anClassCount = new int[Constants.MAX_CLASSES];
			poReader.CollectClassList(anClassCount, Constants.MAX_CLASSES);
			poReader.SetClassBased(poRegistrar);
			boolean bGeneric = false;
			for (int iClass = 0; iClass < Constants.MAX_CLASSES; iClass++) {
				if (anClassCount[iClass] == 0)
					continue;
				if (poRegistrar.SelectClass(iClass))
					AddLayer(S57FeatureDefinitions.S57GenerateObjectClassDefn(poRegistrar, iClass, nOptionFlags));
				else
					bGeneric = true;
			}
			if (bGeneric)
				AddLayer(S57FeatureDefinitions.S57GenerateGeomFeatureDefn(OGRwkbGeometryType.wkbUnknown, nOptionFlags));
		} else {
			for (OGRwkbGeometryType eType : new OGRwkbGeometryType[] { OGRwkbGeometryType.wkbPoint,
					OGRwkbGeometryType.wkbLineString, OGRwkbGeometryType.wkbPolygon, OGRwkbGeometryType.wkbNone })
				AddLayer(S57FeatureDefinitions.S57GenerateGeomFeatureDefn(eType, nOptionFlags));
		}
		return true;
	}

	private void AddLayer(OGRFeatureDefn poFDefn) {
		poReader.AddFeatureDefn(poFDefn);
		layers.add(new S57Layer(poReader, poFDefn));
	}

	public int GetLayerCount() {
		return layers.size();
	}

	public S57Layer GetLayerByIndex(int i) {
		return layers.get(i);
	}

	/** The layer of that name (e.g. "M_COVR"); null if the cell has none. */
	public S57Layer GetLayerByName(String pszName) {
		for (S57Layer layer : layers)
			if (layer.GetLayerDefn().GetName().equals(pszName))
				return layer;
		return null;
	}

	public void close() {
		if (poReader != null)
			poReader.Close();
	}
}

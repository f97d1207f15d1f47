package dk.sybemex.s57;

/**
 * The features of one definition of a cell, read in turn. Each layer keeps its own position in
 * the reader's features.
 */
public class S57Layer {
	private final S57Reader poReader;
	private final OGRFeatureDefn poFeatureDefn;
	private final int nRCNM;
	private int nNextFEIndex;

	S57Layer(S57Reader poReader, OGRFeatureDefn poFeatureDefn) {
		this.poReader = poReader;
		this.poFeatureDefn = poFeatureDefn;
		nRCNM = poFeatureDefn.GetName().equals("DSID") ? Constants.RCNM_DSID : Constants.RCNM_FE;
	}

	/** The next feature; null at the end. */
	public OGRFeature GetNextFeature() {
		poReader.SetNextFEIndex(nNextFEIndex, nRCNM);
		OGRFeature poFeature = poReader.ReadNextFeature(poFeatureDefn);
		nNextFEIndex = poReader.GetNextFEIndex(nRCNM);
		return poFeature;
	}

	public void ResetReading() {
		nNextFEIndex = 0;
	}

	public OGRFeatureDefn GetLayerDefn() {
		return poFeatureDefn;
	}
}

package dk.sybemex.s57;

import dk.sybemex.iso8211.DDFField;
import dk.sybemex.iso8211.DDFFieldDefn;
import dk.sybemex.iso8211.DDFModule;
import dk.sybemex.iso8211.DDFRecord;
import dk.sybemex.iso8211.FormatException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads one S-57 cell (a base .000 file and its updates .001, .002, ...): the records go into
 * indexes by kind, and the feature records come out as OGRFeatures with their attributes and the
 * geometry assembled from the vector records they point to.
 */
public class S57Reader {
	private static final Logger log = Logger.getLogger(S57Reader.class.getName());

	private final String pszModuleName;
	private DDFModule poModule;
	private int nOptionFlags = Constants.S57M_UPDATES;
	private boolean bFileIngested;

	private final DDFRecordIndex oVI_Index = new DDFRecordIndex();
	private final DDFRecordIndex oVC_Index = new DDFRecordIndex();
	private final DDFRecordIndex oVE_Index = new DDFRecordIndex();
	private final DDFRecordIndex oVF_Index = new DDFRecordIndex();
	private final DDFRecordIndex oFE_Index = new DDFRecordIndex();
	private DDFRecord poDSIDRecord;
	private DDFRecord poDSPMRecord;
	/** Coordinate and sounding multiplication factors (DSPM COMF and SOMF). */
	private int nCOMF = 10000000;
	private int nSOMF = 10;
	/** Lexical level of the national attributes (DSSI NALL); 2 is UCS-2 text. */
	private int nNALL;

	private int nNextFEIndex;
	private int nNextDSIDIndex;

	private S57ClassRegistrar poRegistrar;
	private final List<OGRFeatureDefn> papoFDefnList = new ArrayList<OGRFeatureDefn>();

	public S57Reader(String pszFilename) {
		this.pszModuleName = pszFilename;
	}

	/**
	 * Options "NAME=VALUE": UPDATES=APPLY (default) or anything else to ignore update files,
	 * RETURN_DSID (default on), PRESERVE_EMPTY_NUMBERS (default off).
	 */
	public void SetOptions(String[] papszOptions) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (String s : papszOptions) {
			int i = s.indexOf('=');
			options.put(s.substring(0, i), s.substring(i + 1));
		}
		String pszValue = options.get(Constants.S57O_UPDATES);
		if (pszValue != null)
			SetFlag(Constants.S57M_UPDATES, pszValue.equalsIgnoreCase("APPLY"));
		SetFlag(Constants.S57M_PRESERVE_EMPTY_NUMBERS, IsTrue(options.get(Constants.S57O_PRESERVE_EMPTY_NUMBERS)));
		pszValue = options.get(Constants.S57O_RETURN_DSID);
		SetFlag(Constants.S57M_RETURN_DSID, pszValue == null || IsTrue(pszValue));
	}

	private void SetFlag(int nFlag, boolean bOn) {
		nOptionFlags = bOn ? nOptionFlags | nFlag : nOptionFlags & ~nFlag;
	}

	private static boolean IsTrue(String pszValue) {
		return pszValue != null && (pszValue.equalsIgnoreCase("ON") || pszValue.equalsIgnoreCase("YES")
				|| pszValue.equalsIgnoreCase("TRUE") || pszValue.equals("1"));
	}

	public int GetOptionFlags() {
		return nOptionFlags;
	}

	/** Opens the file; false (logged unless bTestOpen) when it is not an ISO 8211 file holding S-57 data. */
	public boolean Open(int bTestOpen) {
		poModule = new DDFModule();
		try {
			poModule.open(pszModuleName);
			if (poModule.findFieldDefn("DSID") != null)
				return true;
			if (bTestOpen == 0)
				log.error(pszModuleName + " is an ISO8211 file, but not an S-57 data file.");
		} catch (IOException | FormatException e) {
			if (bTestOpen == 0)
				log.error("Cannot open " + pszModuleName + ": " + e);
		}
		Close();
		return false;
	}

	public void Close() {
		if (poModule != null)
			poModule.close();
		poModule = null;
	}

	public void SetClassBased(S57ClassRegistrar poReg) {
		poRegistrar = poReg;
	}

	public void AddFeatureDefn(OGRFeatureDefn poFDefn) {
		papoFDefnList.add(poFDefn);
	}

	void SetNextFEIndex(int nNewIndex, int nRCNM) {
		if (nRCNM == Constants.RCNM_DSID)
			nNextDSIDIndex = nNewIndex;
		else
			nNextFEIndex = nNewIndex;
	}

	int GetNextFEIndex(int nRCNM) {
		return nRCNM == Constants.RCNM_DSID ? nNextDSIDIndex : nNextFEIndex;
	}

	/** Counts the feature records per object class code; false if a code does not fit the array. */
	public boolean CollectClassList(int[] panClassCount, int nMaxClass) {
		if (!Ingest())
			return false;
		boolean bSuccess = true;
		for (int i = 0; i < oFE_Index.GetCount(); i++) {
			int nOBJL = oFE_Index.GetByIndex(i).getIntSubfield("FRID", 0, "OBJL", 0);
			if (nOBJL < 0 || nOBJL >= nMaxClass)
				bSuccess = false;
			else
				panClassCount[nOBJL]++;
		}
		return bSuccess;
	}

	/** Reads all records into the indexes, then applies the update files. */
	private boolean Ingest() {
		if (bFileIngested || poModule == null)
			return bFileIngested;
		DDFRecord poRecord;
		while ((poRecord = poModule.readRecord()) != null) {
			String pszName = poRecord.getField(1).getFieldDefn().getName();
			if (pszName.equals("VRID")) {
				DDFRecordIndex poIndex = VectorIndex(poRecord.getIntSubfield("VRID", 0, "RCNM", 0));
				if (poIndex != null)
					poIndex.AddRecord(poRecord.getIntSubfield("VRID", 0, "RCID", 0), poRecord.copy());
			} else if (pszName.equals("FRID")) {
				oFE_Index.AddRecord(poRecord.getIntSubfield("FRID", 0, "RCID", 0), poRecord.copy());
			} else if (pszName.equals("DSID")) {
				poDSIDRecord = poRecord.copy();
				nNALL = poRecord.getIntSubfield("DSSI", 0, "NALL", 0);
			} else if (pszName.equals("DSPM")) {
				nCOMF = Math.max(1, poRecord.getIntSubfield("DSPM", 0, "COMF", 0));
				nSOMF = Math.max(1, poRecord.getIntSubfield("DSPM", 0, "SOMF", 0));
				poDSPMRecord = poRecord.copy();
			} else {
				log.debug("Skipping " + pszName + " record");
			}
		}
		Close();
		bFileIngested = true;
		if ((nOptionFlags & Constants.S57M_UPDATES) != 0)
			FindAndApplyUpdates();
		return true;
	}

	private DDFRecordIndex VectorIndex(int nRCNM) {
		switch (nRCNM) {
		case Constants.RCNM_VI:
			return oVI_Index;
		case Constants.RCNM_VC:
			return oVC_Index;
		case Constants.RCNM_VE:
			return oVE_Index;
		case Constants.RCNM_VF:
			return oVF_Index;
		default:
			log.error("Unhandled value for RCNM ----> " + nRCNM);
			return null;
		}
	}

	/** Applies CELL.001, CELL.002, ... beside a CELL.000, in order, while they exist. */
	private void FindAndApplyUpdates() {
		if (!pszModuleName.endsWith(".000"))
			return;
		String pszBase = pszModuleName.substring(0, pszModuleName.length() - 3);
		for (int iUpdate = 1; new File(pszBase + String.format("%03d", iUpdate)).exists(); iUpdate++) {
			DDFModule oUpdateModule = new DDFModule();
			try {
				oUpdateModule.open(pszBase + String.format("%03d", iUpdate));
				log.debug("Applying feature updates from " + pszBase + String.format("%03d", iUpdate));
				ApplyUpdates(oUpdateModule);
			} catch (IOException | FormatException e) {
				log.error("Cannot read update " + iUpdate + " of " + pszModuleName + ": " + e);
				return;
			} finally {
				oUpdateModule.close();
			}
		}
	}

	/** Record update instruction RUIN: 1 inserts the record, 2 deletes it, 3 modifies it. */
	private void ApplyUpdates(DDFModule poUpdateModule) {
		DDFRecord poRecord;
		while ((poRecord = poUpdateModule.readRecord()) != null) {
			String pszKey = poRecord.getField(1).getFieldDefn().getName();
			if (!pszKey.equals("VRID") && !pszKey.equals("FRID"))
				continue;
			int nRCID = poRecord.getIntSubfield(pszKey, 0, "RCID", 0);
			int nRUIN = poRecord.getIntSubfield(pszKey, 0, "RUIN", 0);
			DDFRecordIndex poIndex = pszKey.equals("FRID") ? oFE_Index
					: VectorIndex(poRecord.getIntSubfield(pszKey, 0, "RCNM", 0));
			if (poIndex == null)
				continue;
			if (nRUIN == 1) {
				poIndex.AddRecord(nRCID, poRecord.copy());
			} else if (nRUIN == 2) {
				poIndex.RemoveRecord(nRCID);
			} else if (nRUIN == 3) {
				DDFRecord poTarget = poIndex.FindRecord(nRCID);
				if (poTarget != null)
					ApplyRecordUpdate(poTarget, poRecord, pszKey);
			}
		}
	}

	private void ApplyRecordUpdate(DDFRecord poTarget, DDFRecord poUpdate, String pszKey) {
		// take over the new record version
		DDFField poKey = poTarget.findField(pszKey, 0);
		DDFFieldDefn poDefn = poKey.getFieldDefn();
		int nOffset = 0;
		for (int i = 0; !poDefn.getSubfield(i).getName().equals("RVER"); i++)
			nOffset += poDefn.getSubfield(i).getWidth();
		byte[] pabyData = poKey.getData().clone();
		System.arraycopy(poUpdate.findField(pszKey, 0).getData(), nOffset, pabyData, nOffset, 2);
		poKey.setData(pabyData);

		ApplyPointerUpdate(poTarget, poUpdate, "FSPC", "FSUI", "FSIX", "NSPT", "FSPT");
		ApplyPointerUpdate(poTarget, poUpdate, "VRPC", "VPUI", "VPIX", "NVPT", "VRPT");
		ApplyPointerUpdate(poTarget, poUpdate, "SGCC", "CCUI", "CCIX", "CCNC",
				poTarget.findField("SG3D", 0) != null ? "SG3D" : "SG2D");
		ApplyAttributeUpdate(poTarget, poUpdate, "ATTF");
		ApplyAttributeUpdate(poTarget, poUpdate, "NATF");
	}

	/**
	 * An update control field (e.g. FSPC: FSUI, FSIX, NSPT) inserts (1), deletes (2) or modifies (3)
	 * a run of the fixed size entries of the target's field, starting at the 1-based index given;
	 * inserted and new entries come from the update's field.
	 */
	private static void ApplyPointerUpdate(DDFRecord poTarget, DDFRecord poUpdate, String pszControl,
			String pszInstruction, String pszIndex, String pszCount, String pszTag) {
		if (poUpdate.findField(pszControl, 0) == null)
			return;
		DDFField poDst = poTarget.findField(pszTag, 0);
		if (poDst == null) {
			log.warn("Missing " + pszTag + " field for the " + pszControl + " update");
			return;
		}
		int nUI = poUpdate.getIntSubfield(pszControl, 0, pszInstruction, 0);
		int nCount = poUpdate.getIntSubfield(pszControl, 0, pszCount, 0);
		int nWidth = 0;
		for (int i = 0; i < poDst.getFieldDefn().getSubfieldCount(); i++)
			nWidth += poDst.getFieldDefn().getSubfield(i).getWidth();
		int nAt = (poUpdate.getIntSubfield(pszControl, 0, pszIndex, 0) - 1) * nWidth;
		int nDelete = nUI == 1 ? 0 : nCount * nWidth;
		int nInsert = nUI == 2 ? 0 : nCount * nWidth;
		byte[] d = poDst.getData();
		byte[] r = new byte[d.length - nDelete + nInsert];
		System.arraycopy(d, 0, r, 0, nAt);
		if (nInsert > 0)
			System.arraycopy(poUpdate.findField(pszTag, 0).getData(), 0, r, nAt, nInsert);
		System.arraycopy(d, nAt + nDelete, r, nAt + nInsert, d.length - nAt - nDelete);
		poDst.setData(r);
	}

	/** Sets, replaces or (value 0x7f) deletes the target's attribute values by attribute code. */
	private void ApplyAttributeUpdate(DDFRecord poTarget, DDFRecord poUpdate, String pszTag) {
		DDFField poSrc = poUpdate.findField(pszTag, 0);
		if (poSrc == null)
			return;
		DDFField poDst = poTarget.findField(pszTag, 0);
		Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();
		for (int i = 0; poDst != null && i < poDst.getRepeatCount(); i++)
			values.put(poDst.getIntSubfield("ATTL", i), poDst.getSubfieldBytes("ATVL", i));
		for (int i = 0; i < poSrc.getRepeatCount(); i++) {
			byte[] v = poSrc.getSubfieldBytes("ATVL", i);
			if (v.length > 0 && v[0] == 0x7f)
				values.remove(poSrc.getIntSubfield("ATTL", i));
			else
				values.put(poSrc.getIntSubfield("ATTL", i), v);
		}
		// national text of lexical level 2 has two byte terminators
		boolean bWide = pszTag.equals("NATF") && nNALL == 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : values.entrySet()) {
			out.write(e.getKey() & 0xff);
			out.write(e.getKey() >> 8);
			out.writeBytes(e.getValue());
			out.write(0x1f);
			if (bWide)
				out.write(0);
		}
		out.write(0x1e);
		if (bWide)
			out.write(0);
		if (poDst == null)
			poTarget.addField(new DDFField(poSrc.getFieldDefn(), out.toByteArray()));
		else
			poDst.setData(out.toByteArray());
	}

	/**
	 * The next feature of the given definition (of any definition when null): the DSID feature
	 * first when RETURN_DSID is set, then the feature records in RCID order.
	 */
	public OGRFeature ReadNextFeature(OGRFeatureDefn poTarget) {
		if (!Ingest())
			return null;
		if ((nOptionFlags & Constants.S57M_RETURN_DSID) != 0 && nNextDSIDIndex == 0
				&& (poTarget == null || poTarget.GetName().equals("DSID"))) {
			OGRFeature poFeature = ReadDSID();
			if (poFeature != null)
				return poFeature;
		}
		while (nNextFEIndex < oFE_Index.GetCount()) {
			OGRFeatureDefn poFeatureDefn = (OGRFeatureDefn) oFE_Index.GetClientInfoByIndex(nNextFEIndex);
			if (poFeatureDefn == null) {
				poFeatureDefn = FindFDefn(oFE_Index.GetByIndex(nNextFEIndex));
				oFE_Index.SetClientInfoByIndex(nNextFEIndex, poFeatureDefn);
			}
			int iFeature = nNextFEIndex++;
			if (poFeatureDefn == null || (poTarget != null && poFeatureDefn != poTarget))
				continue;
			OGRFeature poFeature = AssembleFeature(oFE_Index.GetByIndex(iFeature), poFeatureDefn);
			poFeature.SetFID(iFeature);
			return poFeature;
		}
		return null;
	}

	/** The definition of the record's object class ("Generic" for an unknown class), or by primitive without a registrar. */
	private OGRFeatureDefn FindFDefn(DDFRecord poRecord) {
		if (poRegistrar != null) {
			String pszName = poRegistrar.SelectClass(poRecord.getIntSubfield("FRID", 0, "OBJL", 0))
					? poRegistrar.GetAcronym() : "Generic";
			for (OGRFeatureDefn poFDefn : papoFDefnList)
				if (poFDefn.GetName().equals(pszName))
					return poFDefn;
			return null;
		}
		int nPRIM = poRecord.getIntSubfield("FRID", 0, "PRIM", 0);
		OGRwkbGeometryType eGType = nPRIM == Constants.PRIM_P ? OGRwkbGeometryType.wkbPoint
				: nPRIM == Constants.PRIM_L ? OGRwkbGeometryType.wkbLineString
				: nPRIM == Constants.PRIM_A ? OGRwkbGeometryType.wkbPolygon : OGRwkbGeometryType.wkbNone;
		for (OGRFeatureDefn poFDefn : papoFDefnList)
			if (poFDefn.GetGeomType() == eGType && !poFDefn.GetName().equals("DSID"))
				return poFDefn;
		return null;
	}

	private OGRFeature ReadDSID() {
		OGRFeatureDefn poFDefn = null;
		for (OGRFeatureDefn d : papoFDefnList)
			if (d.GetName().equals("DSID"))
				poFDefn = d;
		if (poFDefn == null || poDSIDRecord == null)
			return null;
		OGRFeature poFeature = new OGRFeature(poFDefn);
		// field DSSI_NALL is subfield NALL of field DSSI, which lies in the DSID record
		for (int i = 0; i < poFDefn.GetFieldCount(); i++) {
			OGRFieldDefn poField = poFDefn.GetFieldDefn(i);
			String pszTag = poField.GetName().substring(0, 4);
			String pszSubfield = poField.GetName().substring(5);
			DDFRecord poRecord = pszTag.equals("DSPM") ? poDSPMRecord : poDSIDRecord;
			if (poRecord == null)
				continue;
			if (poField.GetType() == OGRFieldType.OFTString)
				poFeature.SetField(i, poRecord.getStringSubfield(pszTag, 0, pszSubfield, 0));
			else
				poFeature.SetField(poField.GetName(), poRecord.getFloatSubfield(pszTag, 0, pszSubfield, 0));
		}
		poFeature.SetFID(nNextDSIDIndex++);
		return poFeature;
	}

	private OGRFeature AssembleFeature(DDFRecord poRecord, OGRFeatureDefn poFDefn) {
		OGRFeature poFeature = new OGRFeature(poFDefn);
		for (String s : new String[] { "RCID", "PRIM", "GRUP", "OBJL", "RVER" })
			poFeature.SetField(s, poRecord.getIntSubfield("FRID", 0, s, 0));
		for (String s : new String[] { "AGEN", "FIDN", "FIDS" })
			poFeature.SetField(s, poRecord.getIntSubfield("FOID", 0, s, 0));
		poFeature.SetField("LNAM", String.format("%04X%08X%04X", poRecord.getIntSubfield("FOID", 0, "AGEN", 0),
				poRecord.getIntSubfield("FOID", 0, "FIDN", 0), poRecord.getIntSubfield("FOID", 0, "FIDS", 0)));
		if (poRegistrar != null)
			ApplyObjectClassAttributes(poRecord, poFeature);

		int nPRIM = poRecord.getIntSubfield("FRID", 0, "PRIM", 0);
		if (nPRIM == Constants.PRIM_P)
			AssemblePointGeometry(poRecord, poFeature);
		else if (nPRIM == Constants.PRIM_L)
			AssembleLineGeometry(poRecord, poFeature);
		else if (nPRIM == Constants.PRIM_A)
			AssembleAreaGeometry(poRecord, poFeature);
		return poFeature;
	}

	/** ATTF and NATF values into the fields of their acronyms; attributes the definition lacks are skipped. */
	private void ApplyObjectClassAttributes(DDFRecord poRecord, OGRFeature poFeature) {
		for (String pszTag : new String[] { "ATTF", "NATF" }) {
			DDFField poField = poRecord.findField(pszTag, 0);
			for (int i = 0; poField != null && i < poField.getRepeatCount(); i++) {
				int nAttrId = poField.getIntSubfield("ATTL", i);
				S57Attribute poAttr = poRegistrar.GetAttrInfo(nAttrId);
				int iField = poAttr == null ? -1 : poFeature.getDefnRef().getFieldIndex(poAttr.Acronym);
				if (iField < 0) {
					log.debug("Attribute " + nAttrId + " ignored, not in the definition of " + poFeature.getDefnRef().GetName());
					continue;
				}
				String pszValue = pszTag.equals("NATF") && nNALL == 2
						? new String(poField.getSubfieldBytes("ATVL", i), StandardCharsets.UTF_16LE)
						: poField.getStringSubfield("ATVL", i);
				if (!pszValue.isEmpty() || poFeature.getDefnRef().GetFieldDefn(iField).GetType() == OGRFieldType.OFTString)
					poFeature.SetField(iField, pszValue);
				else if ((nOptionFlags & Constants.S57M_PRESERVE_EMPTY_NUMBERS) != 0)
					poFeature.SetField(iField, Constants.EMPTY_NUMBER_MARKER);
			}
		}
	}

	/** The vector record named by entry i of a pointer field (FSPT, VRPT); null if there is none. */
	private DDFRecord FindVector(DDFField poField, int i) {
		byte[] b = poField == null ? null : poField.getSubfieldBytes("NAME", i);
		DDFRecordIndex poIndex = b == null ? null : VectorIndex(b[0] & 0xff);
		return poIndex == null ? null
				: poIndex.FindRecord((b[1] & 0xff) | (b[2] & 0xff) << 8 | (b[3] & 0xff) << 16 | (b[4] & 0xff) << 24);
	}

	/** The coordinate field of a vector record: SG2D, else SG3D; null if none. */
	private static DDFField Coordinates(DDFRecord poSRecord) {
		if (poSRecord == null)
			return null;
		DDFField poField = poSRecord.findField("SG2D", 0);
		return poField != null ? poField : poSRecord.findField("SG3D", 0);
	}

	/** Point i of a coordinate field: x, y scaled by COMF, z (sounding depth) by SOMF. */
	private double[] Vertex(DDFField poField, int i) {
		return new double[] { poField.getIntSubfield("XCOO", i) / (double) nCOMF,
				poField.getIntSubfield("YCOO", i) / (double) nCOMF, poField.getIntSubfield("VE3D", i) / (double) nSOMF };
	}

	/** A point from an isolated node; soundings (SOUNDG) as a multipoint with the depths as z. */
	private void AssemblePointGeometry(DDFRecord poFRecord, OGRFeature poFeature) {
		DDFField poField = Coordinates(FindVector(poFRecord.findField("FSPT", 0), 0));
		if (poField == null) {
			log.warn("No point geometry for feature RCID " + poFeature.GetFieldAsString("RCID"));
			return;
		}
		if (poFeature.getFieldAsInteger("OBJL") != 129) {
			double[] p = Vertex(poField, 0);
			poFeature.SetGeometryDirectly(new OGRPoint(p[0], p[1], p[2]));
			return;
		}
		OGRMultiPoint poMP = new OGRMultiPoint();
		for (int i = 0; i < poField.getRepeatCount(); i++) {
			double[] p = Vertex(poField, i);
			poMP.addGeometryDirectly(new OGRPoint(p[0], p[1], p[2]));
		}
		poFeature.SetGeometryDirectly(poMP);
	}

	/** The points of an edge: start node, vertices, end node; backwards when reversed. */
	private OGRLineString EdgeLine(DDFRecord poEdge, boolean bReverse) {
		DDFField poVRPT = poEdge.findField("VRPT", 0);
		// both nodes in one VRPT field, or one VRPT field each
		DDFField poEnd = poVRPT != null && poVRPT.getRepeatCount() > 1 ? poVRPT : poEdge.findField("VRPT", 1);
		DDFField poStart = Coordinates(FindVector(poVRPT, 0));
		DDFField poStop = Coordinates(FindVector(poEnd, poEnd == poVRPT ? 1 : 0));
		DDFField poSG2D = poEdge.findField("SG2D", 0);
		OGRLineString poLine = new OGRLineString();
		List<double[]> points = new ArrayList<double[]>();
		if (poStart != null)
			points.add(Vertex(poStart, 0));
		for (int i = 0; poSG2D != null && i < poSG2D.getRepeatCount(); i++)
			points.add(Vertex(poSG2D, i));
		if (poStop != null)
			points.add(Vertex(poStop, 0));
		for (int i = 0; i < points.size(); i++) {
			double[] p = points.get(bReverse ? points.size() - 1 - i : i);
			poLine.addPoint(p[0], p[1]);
		}
		return poLine;
	}

	/** The edges one after the other (ORNT 2 = reversed); where they do not join a new part begins. */
	private void AssembleLineGeometry(DDFRecord poFRecord, OGRFeature poFeature) {
		OGRLineString poLine = new OGRLineString();
		OGRGeometryCollection poMLS = new OGRGeometryCollection();
		for (OGRLineString poPart : FeatureEdges(poFRecord, true)) {
			int n = poLine.getNumPoints();
			boolean bJoins = n > 0 && SamePoint(poLine, n - 1, poPart, 0);
			if (n > 0 && !bJoins) {
				poMLS.addGeometryDirectly(poLine);
				poLine = new OGRLineString();
			}
			poLine.addSubLineString(poPart, bJoins ? 1 : 0, poPart.getNumPoints() - 1);
		}
		if (poMLS.GetNumGeometries() == 0) {
			poFeature.SetGeometryDirectly(poLine);
		} else {
			if (poLine.getNumPoints() >= 2)
				poMLS.addGeometryDirectly(poLine);
			poFeature.SetGeometryDirectly(poMLS);
		}
	}

	/** The lines of the edges the FSPT fields point to (reversed where ORNT is 2, if bOrient). */
	private List<OGRLineString> FeatureEdges(DDFRecord poFRecord, boolean bOrient) {
		List<OGRLineString> poLines = new ArrayList<OGRLineString>();
		for (int iField = 0; iField < poFRecord.getFieldCount(); iField++) {
			DDFField poFSPT = poFRecord.getField(iField);
			if (!poFSPT.getFieldDefn().getName().equals("FSPT"))
				continue;
			for (int iEdge = 0; iEdge < poFSPT.getRepeatCount(); iEdge++) {
				DDFRecord poEdge = FindVector(poFSPT, iEdge);
				OGRLineString poLine = poEdge == null ? null
						: EdgeLine(poEdge, bOrient && poFSPT.getIntSubfield("ORNT", iEdge) == 2);
				if (poLine != null && poLine.getNumPoints() >= 2)
					poLines.add(poLine);
			}
		}
		return poLines;
	}

	private static boolean SamePoint(OGRLineString a, int i, OGRLineString b, int j) {
		return a.getX(i) == b.getX(j) && a.getY(i) == b.getY(j);
	}

	/** A polygon from the edges of the feature's FSPT fields. */
	private void AssembleAreaGeometry(DDFRecord poFRecord, OGRFeature poFeature) {
		poFeature.SetGeometryDirectly(BuildPolygonFromEdges(FeatureEdges(poFRecord, false), poFeature));
	}

	/**
	 * Chains the edges into rings, joining each loose end to an edge that starts or ends at the same
	 * point (taken backwards when it ends there). The ring with the largest extent goes first as the
	 * outer ring, the others follow as holes.
	 */
	private static OGRPolygon BuildPolygonFromEdges(List<OGRLineString> poLines, OGRFeature poFeature) {
		List<OGRLinearRing> rings = new ArrayList<OGRLinearRing>();
		while (!poLines.isEmpty()) {
			OGRLinearRing poRing = new OGRLinearRing();
			OGRLineString poLine = poLines.remove(0);
			poRing.addSubLineString(poLine, 0, poLine.getNumPoints() - 1);
			boolean bWorkDone = true;
			while (!SamePoint(poRing, 0, poRing, poRing.getNumPoints() - 1) && bWorkDone) {
				bWorkDone = false;
				int nEnd = poRing.getNumPoints() - 1;
				for (Iterator<OGRLineString> it = poLines.iterator(); it.hasNext() && !bWorkDone;) {
					poLine = it.next();
					int nLast = poLine.getNumPoints() - 1;
					if (SamePoint(poLine, 0, poRing, nEnd))
						poRing.addSubLineString(poLine, 1, nLast);
					else if (SamePoint(poLine, nLast, poRing, nEnd))
						poRing.addSubLineString(poLine, nLast - 1, 0);
					else
						continue;
					it.remove();
					bWorkDone = true;
				}
			}
			if (!bWorkDone)
				log.warn("Polygon assembly failed to close a ring of feature RCID " + poFeature.GetFieldAsString("RCID"));
			rings.add(poRing);
		}
		OGRPolygon poPolygon = new OGRPolygon();
		int iOuter = -1;
		double dfMaxArea = -1;
		for (int i = 0; i < rings.size(); i++) {
			OGREnvelope env = new OGREnvelope();
			rings.get(i).getEnvelope(env);
			double dfArea = (env.MaxX - env.MinX) * (env.MaxY - env.MinY);
			if (dfArea > dfMaxArea) {
				dfMaxArea = dfArea;
				iOuter = i;
			}
		}
		if (iOuter >= 0)
			poPolygon.addRingDirectly(rings.remove(iOuter));
		for (OGRLinearRing poRing : rings)
			poPolygon.addRingDirectly(poRing);
		return poPolygon;
	}
}

/*
 * Holds shared package constants for reading S-57 data. They cover option names and matching
 * bit-flag values, record-name codes for feature, vector and dataset records, geometry primitive
 * codes, class and attribute limits, and integer error codes.
 */
package dk.sybemex.s57;

public class Constants {

	static final int EMPTY_NUMBER_MARKER = 0x7FFFFFF9;
	static final String S57O_UPDATES = "UPDATES";
	static final String S57O_LNAM_REFS = "";
	static final String S57O_SPLIT_MULTIPOINT = "SPLIT_MULTIPOINT";
	static final String S57O_ADD_SOUNDG_DEPTH = "ADD_SOUNDG_DEPTH";
	static final String S57O_PRESERVE_EMPTY_NUMBERS = "PRESERVE_EMPTY_NUMBERS";
	static final String S57O_RETURN_PRIMITIVES = "RETURN_PRIMITIVES";
	static final String S57O_RETURN_LINKAGES = "RETURN_LINKAGES";
	static final String S57O_RETURN_DSID = "RETURN_DSID";

	/**
	 * Each S57M flag is a distinct power of two, so several can be OR-ed into one option mask and
	 * tested with &. For example, S57M_UPDATES | S57M_RETURN_DSID = 1 + 128 = 129.
	 */
	static final int S57M_UPDATES = 1;
	static final int S57M_LNAM_REFS = 2;
	static final int S57M_SPLIT_MULTIPOINT = 4;
	static final int S57M_ADD_SOUNDG_DEPTH = 8;
	static final int S57M_PRESERVE_EMPTY_NUMBERS = 16;
	static final int S57M_RETURN_PRIMITIVES = 32;
	static final int S57M_RETURN_LINKAGES = 64;
	static final int S57M_RETURN_DSID = 128;

	static final int RCNM_FE = 100; /* Feature record */
	static final int RCNM_VI = 110; /* Isolated node */
	static final int RCNM_VC = 120; /* Connected node */
	static final int RCNM_VE = 130; /* Edge */
	static final int RCNM_VF = 140; /* Face */
	static final int RCNM_DSID = 10; /* Dataset general information */

	/**
	 * These are the names paired with the vector record codes RCNM_VI, VC, VE and VF above.
	 */
	static final String OGRN_VI = "IsolatedNode";
	static final String OGRN_VC = "ConnectedNode";
	static final String OGRN_VE = "Edge";
	static final String OGRN_VF = "Face";

	/**
	 * Primitive codes 1 to 4, declared together on one line.
	 */
	static final int PRIM_P = 1, PRIM_L = 2, PRIM_A = 3, PRIM_N = 4;

	static final int MAX_CLASSES = 23000;
	static final int MAX_ATTRIBUTES = 25000;
	/**
	 * These integers carry the same numbers, 0 to 7, as the OGRErr enum constants, so
	 * OGRErr.getEnum can turn any of them into the matching constant.
	 */
	static final int OGRERR_NONE = 0;
	static final int OGRERR_NOT_ENOUGH_DATA = 1;
	static final int OGRERR_NOT_ENOUGH_MEMORY = 2;
	static final int OGRERR_UNSUPPORTED_GEOMETRY_TYPE = 3;
	static final int OGRERR_UNSUPPORTED_OPERATION = 4;
	static final int OGRERR_CORRUPT_DATA = 5;
	static final int OGRERR_FAILURE = 6;
	static final int OGRERR_UNSUPPORTED_SRS = 7;

}

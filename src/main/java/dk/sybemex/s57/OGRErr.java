/*
 * Lists OGR error codes as an enum, each constant carrying its integer 0 to 7.
 */
package dk.sybemex.s57;

public enum OGRErr {   
	 OGRERR_NONE(0), OGRERR_NOT_ENOUGH_DATA(1),OGRERR_NOT_ENOUGH_MEMORY(2), OGRERR_UNSUPPORTED_GEOMETRY_TYPE(3), OGRERR_UNSUPPORTED_OPERATION(4)
	 ,OGRERR_CORRUPT_DATA(5), OGRERR_FAILURE(6), OGRERR_UNSUPPORTED_SRS(7);

	    private final int number;   

	    OGRErr(int i)
	    {
	        this.number = i;
	    }

	    public int getNumber(){ return this.number; }


	    /**
	     * Linear scan over values(). Any number outside 0 to 7, such as 8 or -1, returns null.
	     */
	    public static OGRErr getEnum(int i) 
	    {
	        for (OGRErr t : OGRErr.values()) {
	            if (t.getNumber() == i) {
	                return t;
	            }
	        }
	        return null;
	    }
	}

/*
 * Ring type that inherits all storage and behaviour from OGRLineString unchanged.
 */
package dk.sybemex.s57;

public class OGRLinearRing extends OGRLineString {
	
}

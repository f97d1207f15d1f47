/*
 * A named set of colours keyed by colour token; its name is also its string form.
 */
package dk.sybemex.s52.presentation;

import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_Color;

import java.util.Hashtable;
import java.util.Map;

public class ColorTable {

    public String name;
    
    public Map<String,S52_Color> colors = new Hashtable<String, S52_Color>();

	public String toString() {
		return name;
	}


}

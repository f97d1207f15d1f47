package dk.sybemex.s52.presentation.utils;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Unit converter.
 */
public class UnitConv {
	protected UnitConv() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Converts millimeters to points (pt).
	 */
	public static double mm2pt(double mm) {
		// 2.835 is about 72/25.4 points per millimetre, so 10 mm gives 28.35 pt.
		return mm * 2.835;
	}
	
	/**
	 * Converts points (pt) to millimeters.
	 */
	public static double pt2mm(double pt) {
		return pt / 2.835;
	}
	
	/**
	 * Converts millimeters to inches.
	 */	
	public static double mm2in(double mm) {
		return mm / 25.4;
	}
	
	/**
	 * Converts inches to millimeters.
	 */	
	public static double in2mm(double in) {
		return in * 25.4;
	}	
	
	/**
	 * Converts millimeters to pixels with the specified resolution.
	 */
	public static float mm2px(double mm, int resolution) {
		// Example: 25.4 mm at 96 dpi gives 1 in * 96 = 96 px.
		return (float) mm2in(mm) * resolution;
	}
	
	/**
	 * Converts millimeters to pixels with the resolution of the
	 * screen device.
	 */	
	public static float mm2px(double mm) {
		// Without a display the Toolkit cannot be asked, so 96 dpi is assumed.
		int screenRes = 96;
		if (!GraphicsEnvironment.isHeadless()) {			
			screenRes = Toolkit.getDefaultToolkit().getScreenResolution();	
		}
		// Pixels per millimetre, about 3.78 at 96 dpi.
		double centi = screenRes / 25.4D;
		
		return (float) (mm * centi);
	}
	
}

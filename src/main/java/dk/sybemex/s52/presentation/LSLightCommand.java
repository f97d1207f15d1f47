/*
 * Draws up to three straight legs from the origin: one for the orientation and one for each sector
 * limit. A leg is drawn only when its string is non-null and non-empty. The sector angles are
 * parsed once in the constructor, while the orientation is parsed on every paint.
 */
package dk.sybemex.s52.presentation;

import com.bbn.openmap.proj.ProjMath;

import java.awt.Graphics2D;

import org.apache.log4j.Logger;

// Draws the orientation line and the sector legs of a light.
public class LSLightCommand extends HPGLCommand {
	private static final Logger log = Logger.getLogger(LSLightCommand.class
			.getName());
	
	String orientstr = "";
	String sectr1str = "";
	double sectr1 = 0d;
	String sectr2str = "";
	double sectr2 = 0d;
	double leglen = 25d;

	public LSLightCommand(String orient, String sec1, String sec2, float legLength) 
	{
		orientstr = orient;
		sectr1str = sec1;
		sectr2str = sec2;
		sectr1 = sec1 == null?0d:Double.parseDouble(sec1);
		sectr2 = sec2 == null?0d:Double.parseDouble(sec2);
		leglen = legLength;
	}

	public void paint(Graphics2D g) {
		if (null == orientstr || "".equals(orientstr)) {
		} else {
			Graphics2D gg = (Graphics2D) g.create();
			// TODO: This not correct use major vector
			double o = Double.parseDouble(orientstr);
			gg.rotate(ProjMath.degToRad(o));
			// Each leg is drawn along +y after rotation, on its own copy of the graphics, so
			// rotations do not add up between legs; leglen is truncated to whole units.
			gg.drawLine(0, 0, 0, (int) leglen);
			gg.dispose();
		}
		if (null == sectr1str || "".equals(sectr1str)) {
		} else {
			
			Graphics2D gg = (Graphics2D) g.create();
			
			gg.rotate(ProjMath.degToRad(sectr1));
			gg.drawLine(0, 0, 0, (int) leglen);

			gg.dispose();
		}

		if (null == sectr2str || "".equals(sectr2str)) {
		} else {
			Graphics2D gg = (Graphics2D) g.create();
			gg.rotate(ProjMath.degToRad(sectr2));
			gg.drawLine(0, 0, 0, (int) leglen);
			gg.dispose();
		}

	}

}

/*
 * Holds a colour rebuilt from another colour's RGB with a chosen alpha, and makes it the current
 * colour of the graphics context when painted.
 */
package dk.sybemex.s52.presentation;

import java.awt.Color;
import java.awt.Graphics2D;

import org.apache.log4j.Logger;

public class ACCommand extends HPGLCommand {
	private static final Logger log = Logger.getLogger(ACCommand.class
			.getName());

	Color c;

	public ACCommand(Color col, float alpha) {
		// Any alpha already in col is dropped and replaced by the alpha argument, which Color
		// requires to lie between 0 and 1.
		float[] rgb = col.getRGBColorComponents(null);
		c = new Color(rgb[0], rgb[1], rgb[2], alpha);
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(c);
	}

	void setTransparency(float alpha) {
		log.warn("alpha=" + alpha + " " + c.getRed() + " " + c.getGreen() + " "
				+ c.getBlue()
				);
	}
}

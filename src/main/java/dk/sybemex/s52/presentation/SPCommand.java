/*
 * Sets the Graphics2D pen colour; setTransparency replaces the colour with one that has the same
 * RGB and a new alpha.
 */
package dk.sybemex.s52.presentation;

import java.awt.Color;
import java.awt.Graphics2D;

import org.apache.log4j.Logger;

    public class SPCommand extends HPGLCommand {

        private static final Logger log = Logger.getLogger(SPCommand.class.getName());
	public Color c;

	public SPCommand(Color col) {
            c = col;
	}

	@Override
	public void paint(Graphics2D g) {
            g.setColor(c);
	}

        void setTransparency(float alpha) {
            log.debug("alpha="+alpha+" "+c.getRed()+" "+c.getGreen()+" "+c.getBlue());
            float [] rgb = c.getRGBColorComponents(null); // null lets a new array be allocated
            // alpha must lie between 0 and 1, or the Color constructor throws
            // IllegalArgumentException.
            c = new Color(rgb[0], rgb[1], rgb[2], alpha);
        }
}

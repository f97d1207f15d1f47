/*
 * Draws a text string at a fixed offset in the command's colour, then restores the previous
 * Graphics2D colour so later commands are unaffected.
 */
package dk.sybemex.s52.presentation;

import java.awt.Color;
import java.awt.Graphics2D;

import org.apache.log4j.Logger;

public class TXCommand extends HPGLCommand {

        private static final Logger log = Logger.getLogger(TXCommand.class.getName());
        Color c;
	String text;
	float yOffSet;
	float xOffset;
        protected static final String labelFont = "tahoma-10";
	
	public TXCommand(String txt, String xOff, String yOff, Color col) {
            text = txt;
            c = col;
            // Offsets are scaled by 10 × 0.3 = 3, so "2" becomes 6.0; a non-numeric string throws
            // NumberFormatException.
            xOffset = (float)(10*Float.parseFloat(xOff)*0.3);
            yOffSet = (float)(10*Float.parseFloat(yOff)*0.3);
	}
	
	@Override
	public void paint(Graphics2D g) {
            Color oldColor = g.getColor();
            g.setColor(c);
            g.drawString(text, xOffset, yOffSet);
            g.setColor(oldColor);
	}
}

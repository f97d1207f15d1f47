/*
 * Draws a circle, filled or outlined, around a point given in HPGL units. The centre and the size
 * are divided by scaleFac, and setFill lets a later fill command switch an outlined circle to
 * filled.
 */
package dk.sybemex.s52.presentation;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class CICommand extends HPGLCommand{
    private static final Logger log = Logger.getLogger(CICommand.class.getName());

	private double diameter;
	/**
	 * Whether the circle is filled or only outlined.
	 */
	private boolean fill;
	private Ellipse2D.Double circle;

	public CICommand(String cmd, boolean fillMode, float x, float y) {
		// The first number in cmd is the radius in HPGL units, doubled here into the diameter the
		// ellipse needs.
		diameter = (new Scanner(cmd)).nextFloat() / scaleFac * 2;
		fill = fillMode;
		circle = new Ellipse2D.Double(x / scaleFac - diameter/2, y / scaleFac
				- diameter/2, diameter, diameter);
	}
	
	@Override
	public void paint(Graphics2D g) {
		if (fill)
		{
			g.fill(circle);
		} else
		{
			g.draw(circle);
		}
	}

	public void setFill(boolean b) {
		fill = b;		
	}
	
}

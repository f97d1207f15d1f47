/*
 * Draws a light's sector arc around the origin. The drawing is either a wide black line under a
 * narrower line in the current colour or, for faint lights, a thin dashed line. The arc geometry
 * is built once in the constructor and reused on every paint.
 */
package dk.sybemex.s52.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

import org.apache.log4j.Logger;

public class ACLightCommand extends HPGLCommand {
	private static final Logger log = Logger.getLogger(ACLightCommand.class
			.getName());

	final static BasicStroke wideStroke = new BasicStroke(4f);
	final static BasicStroke smallStroke = new BasicStroke(3f);
	double sectr1;
	double sectr2;
	double sweep;
	double radius;
	Color black;
	private Arc2D.Double lightArc;

	private boolean faintLight;

	public ACLightCommand(String sec1, String sec2, String extradstr,
			Color blk, boolean faintL) {
		sectr1 = Double.parseDouble(sec1);
		sectr2 = Double.parseDouble(sec2);
		log.debug("sectr1=" + sectr1 + " sectr2=" + sectr2);
		faintLight = faintL;
		// The sweep wraps through 360: sectors 350 and 10 give 10 - 350 + 360 = 20 degrees rather
		// than -340.
		sweep = sectr1 > sectr2 ? sectr2 - sectr1 + 360.0 : sectr2 - sectr1;
		black = blk;
		if (null != extradstr && "Y".equals(extradstr)) {
			// Only the exact string "Y" selects the larger radius, 50/0.6 ≈ 83.3, against 40/0.6 ≈
			// 66.7 otherwise.
			radius = 50 / 0.6;
		} else {
			radius = 40 / 0.6;
		}
		double r2 = radius / 2d;
		// The arc starts at 270 - sectr2 and runs counter-clockwise by sweep, so it ends at 270 -
		// sectr1; sectors 10 and 100 give start 170 and sweep 90.
		lightArc = new Arc2D.Double(-r2, -r2, radius, radius, 270d - sectr2,
				sweep, Arc2D.OPEN);
	}

	@Override
	public void paint(Graphics2D g) {
		// Working on a copy keeps the stroke and colour changes from reaching commands painted
		// later.
		Graphics2D gg = (Graphics2D) g.create();
		if (faintLight) {
			paintFaint(gg);
		} else {
			Color c = gg.getColor();
			gg.setColor(black);

			// The width 4 black pass comes first so that the width 3 coloured pass over it leaves
			// a black edge on both sides.
			gg.setStroke(wideStroke);
			gg.draw(lightArc);

			gg.setColor(c);
			gg.setStroke(smallStroke);
			gg.draw(lightArc);
		}
		gg.dispose();
	}

	// This is the hook to paint faint versions of light bases
	void paintFaint(Graphics2D g) {
		float[] dP = { 1, 5, 5, 5, 0f };
		BasicStroke bs = new BasicStroke(1f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10, dP, 0f);
		g.setStroke(bs);
		g.draw(lightArc);
	}
}

package dk.sybemex.s52.presentation;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A path built from a sequence of pen-up (move) and pen-down (line) points.
 */
// TODO: How are arcs in symbols supposed to be implemented????
public class PUCommand extends HPGLCommand {
	private static final Logger log = Logger.getLogger(PUCommand.class
			.getName());

	static class PenCommand {
		float x, y;
		boolean moveTo = true;

		public PenCommand(float x1, float y1, boolean moveTo) {
			this.moveTo = moveTo;
			this.x = x1;
			this.y = y1;
		}
	}

	double off_x = 0, off_y = 0;
	public GeneralPath path = new GeneralPath();
	/**
	 * This contains a list of xy points and a flag showing if pen should move
	 * to that point or draw a line to that point
	 */
	List<PenCommand> xyList = new ArrayList<PenCommand>();

	private boolean fill = false;

	/**
	 * Builds the path from the pen points, shifted by the pivot offset.
	 * 
	 * @param xyLst
	 * @param xOff
	 * @param yOff
	 */
	public PUCommand(List<PenCommand> xyLst, int xOff, int yOff) {
		log.debug("PUCommand from " + xyLst);
		off_x = xOff;
		off_y = yOff;

		// The path is built once, here, so points added to xyLst later never reach it.
		xyList = xyLst;
		Iterator<PenCommand> i = xyList.iterator();
		// xyLst must not be empty. The first point is always a move, whatever its flag.
		PenCommand c = i.next();
		float preX = convertX(c.x);
		float preY = convertY(c.y);
		path.moveTo(preX, preY);
		while (i.hasNext()) {
			PenCommand cmd = i.next();
			float x = convertX(cmd.x);
			float y = convertY(cmd.y);

			if (cmd.moveTo) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
	}

	/**
	 * Static: setting it to false stops painting in every PUCommand.
	 */
	static boolean paint = true;

	public void paint(Graphics2D g) {
		if (!paint)
			return;
		if (!fill) {
			g.draw(path);
		} else {
			Graphics2D gg = (Graphics2D) g.create();
			gg.fill(path);
			gg.dispose();
		}
	}

	private float convertX(Float f) {
		// Takes away the pivot, then scales to pixels.
		return (float) ((f - off_x) / scaleFac);
	}

	private float convertY(Float f) {
		return (float) ((f - off_y) / scaleFac);
	}

	public void setIsPolygon(boolean b) {
		log.debug("setIsPolygon=" + b);
		// Closing is the only change and it happens on every call with true. fill cannot be
		// switched off again.
		if (b) {
			path.closePath();
			fill = b;
		}

	}
}

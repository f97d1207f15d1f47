/*
 * Sets a line style for the commands that follow. The constructor decodes a fixed-position
 * instruction string into a BasicStroke with a pen width and dash style, and into a colour looked
 * up in the presentation library. paint installs both on the graphics context and draws nothing
 * itself.
 */
package dk.sybemex.s52.presentation;

import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_Color;
import dk.sybemex.s52.presentation.utils.UnitConv;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Stroke;
import java.awt.Toolkit;

import org.apache.log4j.Logger;

public class LSCommand extends HPGLCommand {
	private static final Logger log = Logger.getLogger(LSCommand.class
			.getName());

	Stroke stroke;
	private Color color;

	/**
	 * 
	 * @param drawInstr
	 *            Line style instruction: char 5 is the style, char 8 the pen
	 *            width and chars 10-14 the colour name.
	 */
	public LSCommand(String drawInstr, S52PresentationLibrary pLib) {
		// Apply pen width
		char pen_w = drawInstr.charAt(8);
		// Without a screen, 96 dpi is assumed; otherwise the toolkit's resolution is used. Pen
		// width digit '3' then gives 3 × 0.29 = 0.87 mm, converted to pixels at that dpi.
		int dpi = 96; // default if headless
		if (!GraphicsEnvironment.isHeadless())
			dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		
		// pen width in pixels
		float penWidth = UnitConv
				.mm2px(
						PEN_WIDTH_UNIT_IN_MILIMETERS * (pen_w - 48f), dpi);

		// Apply line style
		char style = drawInstr.charAt(5);
		log.debug(drawInstr + " pen_w=" + pen_w + " ," + (pen_w - 48)
				+ " style=" + style);

		// A style letter other than L, S or T leaves stroke null, and paint then passes null to
		// setStroke.
		switch (style) {
		case 'L':
			setStroke(new BasicStroke(penWidth));
			break;
		case 'S':
			// dashed
			float[] dashPattern = { 3.0f, 10.0f, 10.0f, 10.0f };
			setStroke(new BasicStroke(penWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 10.0F, dashPattern, 0.0F));
			break;
		case 'T':
			// dotted
			float[] dP = { 1, 5, 5, 5, 0f };
			setStroke(new BasicStroke(penWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 10, dP, 0f));
			break;

		}

		// Apply color
		String color = drawInstr.substring(10, 15);
		// The colour is resolved once here, so a later change of the library's colour table does
		// not alter this command.
		S52_Color col = pLib.getColor(color);
		setPaint(col.getRGBColor());

	}

	public void paint(Graphics2D g) {
		g.setPaint(getPaint());
		g.setStroke(stroke);
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke s) {
		this.stroke = s;
	}

	public void setPaint(Color c) {
		this.color = c;
	}

	public Color getPaint() {
		return color;
	}

}

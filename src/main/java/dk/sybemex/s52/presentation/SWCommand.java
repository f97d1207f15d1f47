/*
 * Sets the stroke width for later drawing from a one-digit pen number.
 */
package dk.sybemex.s52.presentation;

import dk.sybemex.s52.presentation.utils.UnitConv;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

import org.apache.log4j.Logger;

public class SWCommand extends HPGLCommand {

    private static final Logger log = Logger.getLogger(SWCommand.class.getName());
    private float penWidth;

    public SWCommand(String args) {
        // Only the first character is read: "3" gives 3 pen units, which are converted from
        // millimetres to pixels; an empty string throws.
        penWidth = args.charAt(0) - '0';
        penWidth = UnitConv.mm2px(penWidth * PEN_WIDTH_UNIT_IN_MILIMETERS);
    }

    @Override
    public void paint(Graphics2D g) {
        g.setStroke(new BasicStroke(penWidth));
    }
}

package dk.sybemex.s52.presentation;

import dk.sybemex.s52.presentation.utils.UnitConv;

import java.awt.Graphics2D;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public abstract class HPGLCommand {

    /*
     * Size of one pen width unit in millimetres.
     */
    static final float PEN_WIDTH_UNIT_IN_MILIMETERS = .29f;

    /**
     * Pixels per HPGL unit of 1/10 mm (scaled by 10).
     */
    public static final double scaleFac = UnitConv.mm2px(1.0) * 10;

    /**
     * Horizontal dot pitch in millimetres.
     */
    static final double dotpitch_x = 0.3;

    /**
     * Vertical dot pitch in millimetres.
     */
    static final double dotpitch_y = 0.3;

    /**
     * The command character.
     */
    public char cmd;

    /**
     * A command either draws or changes g's state (colour, stroke, rotation) for the commands
     * after it, so the order of the list matters.
     */
    abstract public void paint(Graphics2D g);

    public String toString() {
	return ToStringBuilder.reflectionToString(this,
		ToStringStyle.MULTI_LINE_STYLE);
    }

}

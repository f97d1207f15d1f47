/*
 * Rotates the graphics context by a fixed angle when painted, so each command painted afterwards
 * on that context is turned, adding to any earlier rotation.
 */
package dk.sybemex.s52.presentation;

import com.bbn.openmap.proj.ProjMath;

import java.awt.Graphics2D;

import org.apache.log4j.Logger;

public class RTCommand extends HPGLCommand {
	private static final Logger log = Logger.getLogger(RTCommand.class
			.getName());
	
	// Rotation angle in radians, converted from the given degrees.
	float angle;
	
	public RTCommand(float rotationAngle) {
		this.angle = ProjMath.degToRad(rotationAngle);
	}

	public void paint(Graphics2D g) {
		g.rotate(this.angle);
	}

	
	
}

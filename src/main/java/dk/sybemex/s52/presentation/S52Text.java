package dk.sybemex.s52.presentation;

import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.coords.LatLonPoint;

import dk.sybemex.s52.presentation.utils.UnitConv;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;

import org.apache.log4j.Logger;

public class S52Text 
	extends OMText {
	
	private static final Logger log = Logger.getLogger(S52Text.class.getName());
	int size;
	int displayGroup;
	
	public S52Text(String aText, int horizontalJustify, int verticalJustify, int screenUnitLength, String fontSpecification, int horizontalOffset, int verticalOffset, 
				   String color, String displayGrp, float lat, float lon) {
		super(lat, lon, horizontalOffset, verticalOffset, aText, 
			  horizontalJustify == 1 ? 1 : (horizontalJustify == 2 ? 2 : 0));
		setBaseline(verticalJustify == 1 ? 0 : (verticalJustify == 2 ? 1 : 2));
		setFontStyle(fontSpecification);
		displayGroup = Integer.parseInt(displayGrp.substring(0, 2)); // first two characters hold the group
	}
	
	
	public S52Text(String text, LatLonPoint location, String[] instructions) {
		super(location.getLatitude(), location.getLongitude(), text, 1);
		setRenderType(3);
		int indexOffSet = 0;
		
		if(instructions.length > 9) {
			indexOffSet = 1;
		}

		int horizontalJustify = Integer.parseInt(instructions[1 + indexOffSet]);
		setJustify(horizontalJustify == 1 ? 1 : (horizontalJustify == 2 ? 2 : 0));
		int verticalJustify = Integer.parseInt(instructions[2 + indexOffSet]);
		setBaseline(verticalJustify == 1 ? 0 : (verticalJustify == 2 ? 1 : 2));
		
		String tmp = instructions[4+ indexOffSet];
		setFontStyle(tmp.substring(1, tmp.length()-1));

		int dpi = 96; // default resolution used when running headless
		if (!GraphicsEnvironment.isHeadless()) {
			dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		}
		float picaSize = UnitConv.mm2px(0.351, dpi);
		
		int offX = (int)(size * Float.parseFloat(instructions[5+indexOffSet]) * picaSize);
		int offY = (int)(size * Float.parseFloat(instructions[6+indexOffSet]) * picaSize);
		point = new Point(offX, offY);
		
		setTextMatteColor(new Color(182,235,219));
		
		displayGroup = Integer.parseInt(instructions[8+indexOffSet].substring(0, 2)); // first two characters hold the group
	}


	private void setFontStyle(String fontSpecification) {
		char weight = fontSpecification.charAt(1); 
		String fontString = "SansSerif";
		switch (weight) {
		case '\u0004':
			fontString+=" Light";
			break;
		case '\u0006':
			fontString+=" Bold";
			break;
		case '\u0005':
			fontString+=" Medium";
			break;
		}
		
		char width = fontSpecification.charAt(2);
		int useItalic = 0;
		if (width=='\u0001') {
		  useItalic = Font.ITALIC;
		}
		
		size = Integer.parseInt(fontSpecification.substring(3));
		Font font = new Font(fontString, useItalic, size);
		setFont(font);
	}


	/**
	 * @return the displayGroup
	 */
	public int getDisplayGroup() {
		return displayGroup;
	}
	
}

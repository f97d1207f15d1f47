/*
 * Turns the HPGL vector string of an S-52 line, pattern or symbol definition into a list of
 * HPGLCommand objects that paint it. parseHPGL first picks the vector, the colour reference and
 * the pivot for the definition's type. It then walks the semicolon-separated commands and turns
 * pen moves, pen colours, transparency, widths, circles and fills into command objects. Results
 * are cached per definition in a static map that is emptied whenever the library's active colour
 * table changes, because pen colours are fixed at parse time. paint parses two fixed symbols and
 * draws them around the centre of a 400 by 400 area.
 */
package dk.sybemex.s52.presentation;

import dk.sybemex.s52.presentation.PUCommand.PenCommand;
import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_Color;
import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_SMBtblName;
import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_cmdDef;
import dk.sybemex.s52.presentation.S52PresentationLibrary._Position;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class HPGLParser {
    private static final Logger log = Logger.getLogger(HPGLParser.class.getName());

    static final int WIDTH = 400;
    static final int HEIGHT = 400;

    static String dangerousWreck = "SPA;SW1;ST0;PU453,700;PM0;PD512,625;PD600,575;PD687,550;PD800,540;PD900,575;PD981,625;PD1040,700;PD1040,800;PD987,859;PD900,915;PD800,950;PD700,950;PD600,915;PD525,865;PD453,800;PD453,700;PM2;FP;SPC;SW1;PU600,650;PD600,850;SPC;SW1;PU900,650;PD900,850;SPC;SW1;PU500,750;PD1000,750;SPC;SW1;PU750,600;PD750,900;SPC;SW1;PU453,700;PD;SPC;SW1;PU512,625;PD;SPC;SW1;PU600,575;PD;SPC;SW1;PU687,550;PD;SPC;SW1;PU800,540;PD;SPC;SW1;PU900,575;PD;SPC;SW1;PU981,625;PD;SPC;SW1;PU1040,700;PD;SPC;SW1;PU453,800;PD;SPC;SW1;PU525,865;PD;SPC;SW1;PU600,915;PD;SPC;SW1;PU700,950;PD;SPC;SW1;PU800,950;PD;SPC;SW1;PU900,915;PD;SPC;SW1;PU987,859;PD;SPC;SW1;PU1043,793;PD;";
    static final String hpglCmd =
	    "SPA;SW1;PU1429,568;PD1429,1070;SPA;SW1;PU1273,717;PD1577,717;SPA;SW1;PU1226,967;PD1332,1071;PD1530,1071;PD1628,970;SPA;SW1;PU306,815;PD906,815;SW1;PU2732,815;PD3336,815;SPA;SW1;PU2868,813;PD3030,975;PD3199,807;SPA;SW1;PU1928,814;PD2528,814;SPA;SW1;PU2068,812;PD2233,976;PD2397,812;SPA;SW1;PU390,812;PD546,974;PD713,813;";

    S52PresentationLibrary pLib;

    public HPGLParser(S52PresentationLibrary pressLib) {
	this.pLib = pressLib;
    }

    public String getName() {
	return "HPGL Parser";
    }

    public int getWidth() {
	return WIDTH;
    }

    public int getHeight() { return HEIGHT; }

    /**
     * This map is shared by all parser instances and keyed by the definition object through its
     * equals and hashCode.
     */
    private static Map<S52_cmdDef,List<HPGLCommand>> symbolCache = new HashMap<S52_cmdDef, List<HPGLCommand>>();
    /** The colour table the cached pen colours come from; another table empties the cache. */
    private static ColorTable cacheTable;
    /**
     * Each ST step is a quarter of the alpha: ST0 gives 1, ST1 0.75 and ST4 0.
     */
    static final float TRNSP_FAC = 1f/4f;

    public List<HPGLCommand> parseHPGL(S52_cmdDef s52cmd) {
	    if (s52cmd == null) log.error("s52cmd==null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"); 
	    log.debug("cmd="+s52cmd);
	
	// This is an identity check, so another table object with equal contents still clears the
	// cache; cached SPCommands hold colours taken from the old table.
	if (cacheTable != pLib.getColorTable()) {
	    symbolCache.clear();
	    cacheTable = pLib.getColorTable();
	}
	// On a hit every caller gets the same list object, so callers must not change it; paint copies
	// it before appending to it.
	List<HPGLCommand> result = symbolCache.get(s52cmd);
	if (result !=null) {
	    log.debug("symbolCache hit with "+s52cmd);
	    return result;
	}
	result = new ArrayList<HPGLCommand>();

	int xOff = 0;
	int yOff = 0;
	String hpglStr = "";
	String colorRef = "";
	_Position pos = null;
	// If symType is none of the three types, hpglStr stays empty, so an empty list is cached and
	// returned.
	if (s52cmd.symType == S52_SMBtblName.S52_SMB_LINE) {
	    hpglStr = s52cmd.shape.line.vector.LVCT;
	    colorRef = s52cmd.colRef.LCRF;
	    pos = s52cmd.pos.line;
	    // The pivot column and row are subtracted from every coordinate, so the shape is drawn
	    // around its pivot at the origin.
	    xOff = s52cmd.pos.line.pivot_x.PACL;
	    yOff = s52cmd.pos.line.pivot_y.PARW;
	} else if (s52cmd.symType == S52_SMBtblName.S52_SMB_PATT) {
	    hpglStr = s52cmd.shape.patt.vector.PVCT;
	    colorRef = s52cmd.colRef.PCRF;
	    pos = s52cmd.pos.patt;
	    xOff = s52cmd.pos.patt.pivot_x.PACL;
	    yOff = s52cmd.pos.patt.pivot_y.PARW;
	} else if (s52cmd.symType == S52_SMBtblName.S52_SMB_SYMB) {
	    // TODO Doublecheck that these are ok
	    hpglStr = s52cmd.shape.symb.vector.SVCT;
	    colorRef = s52cmd.colRef.SCRF;
	    pos = s52cmd.pos.symb;
	    xOff = s52cmd.pos.symb.pivot_x.PACL;
	    yOff = s52cmd.pos.symb.pivot_y.PARW;

	}
	// Each PM toggles this flag, and only CI commands read it.
	boolean fill = false;
	
	log.debug("hpglStr="+hpglStr+" xOff="+xOff+" yOff="+yOff);
	log.debug("colorRef="+colorRef);

	Pattern commaPat = Pattern.compile(",");
	Pattern semiColonPat = Pattern.compile(";");

	// Each token is one command: a two-letter id followed by its arguments, such as PU453,700.
	Scanner s = new Scanner(hpglStr).useDelimiter(semiColonPat);

	float cursorX = 0f;
	float cursorY = 0f;
	while (s.hasNext()) {
	    String cmd = s.next();
	    // A token shorter than two characters makes substring throw.
	    String cmdId = cmd.substring(0, 2);
	    log.debug("cmd=" + cmd + " id=" + cmdId);

	    // Consecutive PU and PD tokens are merged into a single PUCommand path, so
	    // PU0,0;PD10,0;PD10,10 becomes one path with a move and two lines.
	    if ("PU".equals(cmdId) || "PD".equals(cmdId)) {
		String fullGlob = cmd;
		List<PenCommand> xyList = new ArrayList<PenCommand>();
		Scanner floatScanner = new Scanner(cmd.substring(2))
			.useDelimiter(commaPat);
		// Arguments are read as x,y pairs; an odd count makes the second next() throw.
		while (floatScanner.hasNext()) {
		    xyList.add(new PenCommand(Float.parseFloat(floatScanner
			    .next()), Float.parseFloat(floatScanner.next()),
			    "PU".equals(cmdId)));
		}
		// A run of this one command that ends the string is added here.
		if (!s.hasNext() && !xyList.isEmpty()) {
		    result.add(new PUCommand(xyList, xOff, yOff));
		}
		while (s.hasNext()) // Get next command
		{
		    cmd = s.next();
		    cmdId = cmd.substring(0, 2);
		    Scanner fscan = new Scanner(cmd.substring(2))
			    .useDelimiter(commaPat);
		    // Because && binds tighter than ||, this matches any PU, or a PD that has coordinates;
		    // a bare PD falls to the next branch.
		    if ("PU".equals(cmdId) || "PD".equals(cmdId)
			    && fscan.hasNext()) {
			xyList.add(new PenCommand(Float
				.parseFloat(fscan.next()), Float
				.parseFloat(fscan.next()),
				"PU".equals(cmdId)));
			// When the run reaches the end of the string it is flushed here, because the loop then
			// ends without meeting a non-pen token.
			if (!s.hasNext()) {
			    result.add(new PUCommand(xyList, xOff, yOff));
			}
		    } else if ("PD".equals(cmdId)) {
			// A bare PD adds a zero-length line to the last point, which needs at least one point
			// already in xyList.
			PenCommand prev = xyList.get(xyList
				.size() - 1);
			xyList.add(new PenCommand(prev.x, prev.y, false));
			if (!s.hasNext()) {
			    result.add(new PUCommand(xyList, xOff, yOff));
			}
		    } else {
			// The first non-pen token ends the run; the break leaves cmd and cmdId holding that
			// token, so the checks below still handle it.
			result.add(new PUCommand(xyList, xOff, yOff));
			break;
		    }
		}
		// The last point of the run becomes the cursor, which a later CI uses as its centre.
		PenCommand c = xyList.get(xyList.size() - 1);
		cursorX = c.x;
		cursorY = c.y;
	    }

	    // ST changes the most recent SPCommand in the result, found by searching backwards.
	    if ("ST".equals(cmdId)) {
		// add transparency
		if (cmd.charAt(2) != '0') {
		    log.debug("Non full transparency command " + cmd);
		}
		// Set transparency on previous SPCommand
		HPGLCommand prevCmd = null;
		for (int i = result.size() - 1; i >= 0; i--) {
		    if (result.get(i) instanceof SPCommand) {
			prevCmd = result.get(i);
			break;
		    }
		}
		if (prevCmd instanceof SPCommand) {
		    SPCommand colorCmd = (SPCommand) prevCmd;
		    // 0 opaque, 1 25%, 2 50%, 3 75% and 4 100% transparent
		    colorCmd.setTransparency(TRNSP_FAC*(4 - (cmd.charAt(2) - 48)));
		} else {
		    log.error("ST (transp) prev cmd was not color cmd="
			    + prevCmd + " hpglStr=" + hpglStr);
		}
		continue;
	    }

	    if ("SP".equals(cmdId)) {
		// Look up the colour name for the pen letter in the colour reference
		char colorLookupChar = cmd.charAt(2);
		// colorRef is a run of 6-character entries, each a pen letter followed by a 5-character
		// colour token, so the scan steps 6 at a time; a letter that is absent makes charAt or
		// substring throw.
		int i = 0;
		while (i < colorRef.length()
			&& colorRef.charAt(i) != colorLookupChar) {
		    i += 6;
		    log.debug("i=" + i + " colorRef.charAt="
			    + colorRef.charAt(i));
		}
		int colorIdx = i+1;
		String colorName = colorRef.substring(colorIdx, colorIdx + 5);
		S52_Color col = pLib.getColor(colorName);

		// The colour is resolved now from the current table, which is why cache entries depend on
		// that table.
		result.add(new SPCommand(col.getRGBColor()));

	    }
	    if ("CI".equals(cmdId)) {
		// CI needs an earlier command in the result; if the result is empty, get throws here.
		HPGLCommand prevCmd = result.get(result.size() - 1);
		if (prevCmd instanceof PUCommand) {
		}
		// The centre is the cursor minus the pivot offset, still in HPGL units; CICommand does the
		// scaling.
		result.add(new CICommand(cmd.substring(2), fill, cursorX
			- xOff, cursorY - yOff));
	    }
	    if ("PM".equals(cmdId)) {
		// The PM digit is ignored: PM0 turns the flag on and the next PM, such as PM2, turns it
		// off.
		fill = !fill;
	    }

	    if ("SW".equals(cmdId))  {
		result.add(new SWCommand(cmd.substring(2)));
	    }

	    // FP acts on the last command only: a PUCommand is closed and filled as a polygon, and a
	    // CICommand is switched to filled.
	    if ("FP".equals(cmdId)) {
		HPGLCommand lastCmd = result.get(result.size() - 1);
		if(lastCmd instanceof PUCommand) {
		    PUCommand puCmd = (PUCommand) lastCmd;
		    puCmd.setIsPolygon(true);
		    log.debug("Fill prev PU command " + lastCmd);
		} else if(lastCmd instanceof CICommand) {
		    CICommand puCmd = (CICommand) lastCmd;
		    puCmd.setFill(true);
		} else {
		    log.error("FP last not PU or CI lastCmd=" + lastCmd);
		}
	    }

	}
	// The list is stored even when empty, keyed by the definition object.
	symbolCache.put(s52cmd, result);
	return result;
    }

    public void paint(Graphics g1) {
	Graphics2D g = (Graphics2D) g1;
	S52_cmdDef c = pLib._selSMB(S52_SMBtblName.S52_SMB_LINE).get("ACHRES51");
	
	c = pLib._selSMB(S52_SMBtblName.S52_SMB_SYMB).get("DANGER01");
	S52_cmdDef c1 = pLib._selSMB(S52_SMBtblName.S52_SMB_SYMB).get("SOUNDG21");
	// Moving the origin to the centre places the pivot-centred symbols in the middle of the area.
	g.translate(WIDTH / 2, HEIGHT / 2);

	// The parsed list is copied before addAll because it is the cached list.
	List<HPGLCommand> hpglCmds = new ArrayList<HPGLCommand>(parseHPGL(c));
	hpglCmds.addAll(parseHPGL(c1));
	for (HPGLCommand cmd : hpglCmds) {
	    cmd.paint(g);
	}
	g.translate(300, 300);

    }

    /**
     * Opens an empty 400 by 400 window that exits the JVM when it is closed.
     */
    public static void main(String[] args) {
	JFrame f = new JFrame();
	f.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});
	f.setSize(400, 400);
	f.setVisible(true);

    }
}

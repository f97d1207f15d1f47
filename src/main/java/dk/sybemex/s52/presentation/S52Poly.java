/*
 * Draws one chart feature as an OpenMap poly, following the semicolon-separated instruction string
 * of an S-52 lookup entry. The constructor parses that string once. Each instruction either
 * changes the inherited poly's stroke, line paint, fill or texture, or adds a list of HPGL
 * commands or a text label. generate projects the poly and caches the screen positions of the
 * first coordinate and of a center point. render then draws the inherited shape and each command
 * list translated to one of those positions. Conditional symbology instructions expand into more
 * instructions, which the same parser handles recursively.
 */
package dk.sybemex.s52.presentation;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.labeled.LabeledOMPoly;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_Color;
import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_LUP;
import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_SMBtblName;
import dk.sybemex.s52.presentation.S52PresentationLibrary.S52_cmdDef;
import dk.sybemex.s52.presentation.utils.OGRUtils;
import dk.sybemex.s52.presentation.utils.UnitConv;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.gdal.ogr.Feature;

public class S52Poly extends OMPoly {
	private static final Logger log = Logger.getLogger(S52Poly.class.getName());

	/**
	 * Shared splitter for the argument lists of TX and TE instructions.
	 */
	static final Pattern commaPat = Pattern.compile(",");
	/**
	 * Lookup entry whose INST string is parsed in the constructor and logged by the CS branch.
	 */
	S52_LUP lup;
	Feature feature = null;
	// screen location of the first coordinate
	Point2D xyPoint;

	boolean renderSuper = false;
	Projection proj = null;
    /**
     * -1 means no depth was given (first constructor). render draws at the first coordinate when
     * the depth is > 0, the LS branch styles the line when it is >= 0, and the AC light-sector
     * path runs only when it is exactly -1.
     */
    public float soundingDepth = -1;

	/**
	 * One list per placed symbol or light. render draws each list through its own translated
	 * Graphics copy.
	 */
	List<List<HPGLCommand>> hpglCommands = new ArrayList<List<HPGLCommand>>();
	/**
	 * Created on first use by getLables.
	 */
	List<S52Text> labels = null;

	/**
	 * @param latlons
	 * @param lup
	 * @param renderSp
	 * @param f
	 * @param pLib
	 */
	public S52Poly(double[] latlons, S52_LUP lup, boolean renderSp, Feature f, S52PresentationLibrary pLib) {

		// The inherited store ends up holding radian lat/lon pairs, which later code turns back
		// into degrees with radToDeg on rawllpts[0] and rawllpts[1].
		super(latlons, 0, 1, 10);
		this.lup = lup;
		renderSuper = renderSp;
		this.feature = f;
		// Both paints start clear, so the inherited shape stays invisible unless an LS, LC, AC or
		// AP instruction sets a paint or stroke.
		setLinePaint(OMGraphic.clear);
		setFillPaint(OMGraphic.clear);

		// Parsing must follow the field assignments, because the instruction branches read feature
		// and soundingDepth.
		createHPGL(lup.INST, pLib);
	}

    public S52Poly(double[] latlons, S52_LUP lup, boolean renderSp, Feature f,
            float depth, S52PresentationLibrary pLib) {

    	super(latlons, 0, 1, 10);
    	this.lup = lup;
    	renderSuper = renderSp;
    	this.feature = f;
    	this.soundingDepth = depth;
        setLinePaint(OMGraphic.clear);
    	setFillPaint(OMGraphic.clear);

    	createHPGL(lup.INST, pLib);
    }

	/**
	 * Nothing is drawn until generate has set xyPoint.
	 */
	public void render(Graphics g) {
		if (xyPoint == null) {
			return;
		}
		super.render(g);

		for (List<HPGLCommand> l : hpglCommands) {
			// Each list gets a fresh copy, so one list's translation does not carry into the next.
			Graphics2D gg = (Graphics2D) g.create();
            // Point features and soundings place their symbols at the first coordinate. Lines and
            // areas use the cached center instead.
            if ( OGRUtils.isPoint(feature) || soundingDepth > 0){
                 // xyPoint is the feature screen location
                 gg.translate(xyPoint.getX(), xyPoint.getY());
            } else { 
			if (centerXyPoint != null) {
				// translate at point
				gg.translate(centerXyPoint.getX(), centerXyPoint.getY());
				// translate + compute intersect
				AffineTransform t = new AffineTransform();
				// The merged path gives the symbol's extent in its own coordinates. Translated to
				// the center, its bounds decide whether it overlaps the poly.
				GeneralPath aps = HPGLUtils.mergeSymbolPaths(l);
				t.translate(centerXyPoint.getX(), centerXyPoint.getY());
				// When the symbol's bounds, placed at the center, miss the polygon's shape, this
				// symbol is skipped and the next list drawn.
				if (!super.getShape().intersects(
						t.createTransformedShape(aps).getBounds2D())) {
					gg.dispose();
					continue;
				}
			} else {
				// no center available, fall back to the first point and warn
				gg.translate(xyPoint.getX(), xyPoint.getY());
				log.error("Could not calculate center point ");
			}}
			for (HPGLCommand cmd : l) {
				cmd.paint(gg);				
			}

			gg.dispose();
		}
	}

	private LatLonPoint centerPoint = null;
	private Point2D centerXyPoint = null;

	/**
	 * rawllpts is read before super.generate. Only its first pair is used, converted to degrees
	 * for forward().
	 */
	public boolean generate(Projection proj) {
		double lat = ProjMath.radToDeg(rawllpts[0]);
		double lon = ProjMath.radToDeg(rawllpts[1]);
		boolean res = super.generate(proj);

		xyPoint = proj.forward(lat, lon);
		// The center is computed once in lat/lon and re-projected on every generate. For point
		// features centerXyPoint stays unset.
		if (!OGRUtils.isPoint(feature)) {
			LatLonPoint p = getCachedCenterAtSmallScale();
			centerXyPoint = p == null ? null : proj.forward(p);
		}
		return res;
	}

	/**
	 * Each instruction has a two-letter id at 0..1 and '(' at 2, with arguments from index 3.
	 * Symbol names are read as exactly eight characters at 3..10.
	 */
	void createHPGL(final String INST, S52PresentationLibrary pLib) {
		if (INST == null)
			throw new IllegalArgumentException("INSTR is null");

		Scanner s = new Scanner(INST).useDelimiter(";");
		while (s.hasNext()) {
			String drawInstr = s.next();
			String drawId = drawInstr.substring(0, 2);
			if ("SY".equals(drawId)) {
				String symbolName = drawInstr.substring(3, 11);
				List<HPGLCommand> hpglCmds = new ArrayList<HPGLCommand>();
				log.debug("symbolName=" + symbolName);
				// Example "SY(XXXXXXXX,45)": index 11 is ',', substring(12) is "45)", and the
				// scanner with ')' as delimiter reads 45. A non-numeric argument falls back to the
				// feature's ORIENT field.
				if (drawInstr.charAt(11) == ',') {
					Pattern p = Pattern.compile("\\)");
					Scanner ss = new Scanner(drawInstr.substring(12))
							.useDelimiter(p);
					float angle = 0f;
					if (ss.hasNextFloat()) {
						angle = ss.nextFloat();
					} else {
						log.debug("using orient to rotate symbol" + drawInstr
								+ " ORIENT="
								+ feature.GetFieldAsString("ORIENT"));
						angle = (float) feature.GetFieldAsDouble("ORIENT");
					}
					log.debug("rotated symbol =" + drawInstr.charAt(11) + " "
							+ drawInstr + " " + drawInstr.substring(12)
							+ " angle=" + angle);
					// The rotation command goes first, so it applies to every drawing command that
					// follows in this list.
					hpglCmds.add(new RTCommand(angle));
				}
				S52_cmdDef l = pLib._selSMB(S52_SMBtblName.S52_SMB_SYMB).get(symbolName);
				if (l == null) {
					log.error("symbolName=" + symbolName + " not in lookup table");
				}
				hpglCmds.addAll(getHPGLParser(pLib).parseHPGL(l));
				hpglCommands.add(hpglCmds);

			} else if ("LS".equals(drawId)) {
				// The condition fails only for point features with a negative depth. Those draw
				// light sector legs as a command list instead of styling the poly's line.
				LSCommand lsCmd = new LSCommand(drawInstr, pLib);

                if ( !OGRUtils.isPoint(feature) || soundingDepth >= 0 )
                {
                    setStroke(lsCmd.getStroke());
                    setLinePaint(lsCmd.getPaint());
                } else {
                    // light sector legs drawn from the point symbol
                    log.error("_renderLS_LIGHTS05 for" + feature);

                    String orientstr = feature.GetFieldAsString("ORIENT");
                    String sectr1str = feature.GetFieldAsString("SECTR1");
                    String sectr2str = feature.GetFieldAsString("SECTR2");
                    // The default leg length is 25. With full sectors enabled and VALNMR set, the
                    // length is VALNMR times 10, e.g. "2.5" gives 25.
                    float leglen = 25f;
                    if (S52MarinerParam.getInstance().isS52_MAR_FULL_SECTORS()) {
                        //use VALNMR
                        String valnmrstr = feature.GetFieldAsString("VALNMR");
                        if ((null != valnmrstr) && (!"".equals(valnmrstr))) {
                            log.error("FIXME: compute leglen to scale (NM)\n");
                            leglen = (float) (Double.parseDouble(valnmrstr) * 10.0);
                        }

                    }
                    List<HPGLCommand> cmdList = new ArrayList<HPGLCommand>();
                    cmdList.add(lsCmd);
					cmdList.add(new LSLightCommand(orientstr, sectr1str, sectr2str, leglen));
					hpglCommands.add(cmdList);
				}
			} else if ("LC".equals(drawId)) {
				// The line symbol's pen-up paths are collected, and its SP command supplies the
				// line colour. The poly is then drawn as an open line with a fixed dash stroke.
				String symbolName = drawInstr.substring(3, 11);
				log.debug("symbolName=" + symbolName);

				S52_cmdDef l = pLib._selSMB(S52_SMBtblName.S52_SMB_LINE).get(symbolName);
				if (l == null) {
					log.error("no lup=null found for " + symbolName);
				}
				List<HPGLCommand> hpglCmds = getHPGLParser(pLib).parseHPGL(
						l);
				List<PUCommand> puCmdList = new ArrayList<PUCommand>();

				for (HPGLCommand cmd : hpglCmds) {
					if (cmd instanceof PUCommand) {
						PUCommand puCmd = (PUCommand) cmd;
						puCmdList.add(puCmd);
					} else if (cmd instanceof SPCommand) {
						SPCommand spCmd = (SPCommand) cmd;
						setLinePaint(spCmd.c);
					}
				}
				// Keeps the inherited shape open and unfilled.
				setIsPolygon(false);

				Shape[] shapes = new Shape[puCmdList.size()];
				int i = 0;
				float runLength = 0;
				for (PUCommand p : puCmdList) {
					shapes[i++] = p.path;
					runLength += p.path.getBounds2D().getWidth();
				}

				// The dash array alternates on and off lengths, starting with an on segment of 1.
				float[] d = new float[] { 1f, 5f, 5f, 5f, 0f };
				setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10f, d, 0f));
			} else if ("AC".equals(drawId)) {

				// <area colour> ::= <5 char entry> [<transparency>]
				String color = drawInstr.substring(3, 8);
				// [<transparency>] ::= '0..4'
				if (drawInstr.charAt(8) == ',') {

					log.error("AC transparency=" + drawInstr.charAt(9) + " "
							+ drawInstr + " ignored");
				}

				S52_Color col = pLib.getColor(color);
				
				setFillPaint(col.getRGBColor());

				// Point features without a depth also get a light sector arc. It is added only
				// when both SECTR1 and SECTR2 are non-null, and it is drawn faint when the colour
				// is CHBLK.
				if (OGRUtils.isPoint(feature) && soundingDepth == -1) {

					log.debug("_renderAC_LIGHTS05 for" + feature);

					String sectr1str = feature.GetFieldAsString("SECTR1");
					String sectr2str = feature.GetFieldAsString("SECTR2");
					String extradstr = feature
							.GetFieldAsString("extend_arc_radius");
					boolean faintLight = "CHBLK".equals(color);

					if ((null != sectr1str) && (null != sectr2str)) {
						List<HPGLCommand> cmdList = new ArrayList<HPGLCommand>();
						cmdList.add(new ACCommand(col.getRGBColor(), 1f));
						cmdList.add(new ACLightCommand(sectr1str, sectr2str,
								extradstr, pLib.getColor("CHBLK")
										.getRGBColor(), faintLight));
						hpglCommands.add(cmdList);
					}
				}

			} else if ("CS".equals(drawId)) {
				// expand the conditional symbology procedure and parse the result
				log.debug("CS=" + drawInstr);
				// The procedure name is eight characters long. Instructions without a feature are
				// skipped, since the procedure receives this poly.
				String CS = drawInstr.substring(3, 11);
				if (feature == null) {
					log.debug("No feature for " + lup.INST + " "
							+ lup.INST.contains("CS("));
					continue;
				}
				// The expansion is parsed by this same method, so its results accumulate with
				// those of earlier instructions in the same string.
				String cmds = S52ConditionalSymbologyV2.CSCommandToHpgl(CS, this);
				if (cmds == null)
					throw new IllegalArgumentException("INSTR is null CS="+CS+" cmds="+cmds);
				log.debug("CS cmd expansion=" + cmds);
				createHPGL(cmds, pLib);
			} else if ("TX".equals(drawId)) {
				// The first argument is a quoted literal with its quotes stripped, the NATSUR
				// seabed list, or otherwise an attribute name whose value becomes the text. All
				// arguments go to S52Text.
				String[] txtCmds = commaPat.split(drawInstr.substring(3));

				String txt;
				if(txtCmds[0].charAt(0)=='\'')
				{				
					txt = txtCmds[0].substring(1,txtCmds[0].length()-1);
				}
				else if ("NATSUR".equals(txtCmds[0]) ){
					txt = "";
					// The NATSUR value is split on commas, and each known code is replaced by its
					// abbreviation name and rejoined with commas. Unknown codes are left out with
					// a warning.
					String[] seaBed = commaPat.split(feature.GetFieldAsString(txtCmds[0]));					
					for(int i=0;i<seaBed.length;i++){
						SeabedAbbreviation sb = SeabedAbbreviation.seabedAbbreviations.get(seaBed[i]);
						if(sb!=null)
						{
							txt += sb.name;
							if(i+1<seaBed.length)txt+=",";
						}
						else {
						log.warn("no seabed info for "+seaBed[i]);
						}
					}
				}				
				else 
				{
					 txt = feature.GetFieldAsString(txtCmds[0]);
				}
				// Labels are anchored at the first coordinate for points and at the cached center
				// otherwise.
				LatLonPoint firstPt = null;
				if (OGRUtils.isPoint(feature)) {
					firstPt = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]),
							ProjMath.radToDeg(rawllpts[1]));
				} else {
					firstPt = getCachedCenterAtSmallScale();
				}
				getLables().add(new S52Text(txt, firstPt, txtCmds));
			}
			else if ("TE".equals(drawId)) {

				/*
				 * TE('<format>','<attributes>',index,hjust,vjust,'space','colour')
				 */
				String pStr = "(\\.\\d)lf";
				String replaceStr = "$1f";
				Pattern pat = Pattern.compile(pStr);
				// The first argument is the format and the second the attribute name, both with
				// their quotes stripped.
				String[] txtCmds = commaPat.split(drawInstr.substring(3));
				String t1 = txtCmds[0].substring(1, txtCmds[0].length() - 1);
				String t2 = txtCmds[1].substring(1, txtCmds[1].length() - 1);

				// match to sprintf(%.1lf,'attributes');
				Matcher match = pat.matcher(t1);
				// Rewrites C-style "%.1lf" into Java's "%.1f".
				t1 = match.replaceAll(replaceStr);
				// The matcher is still bound to the original format. After reset, find reports
				// whether it had a ".Nlf" specifier, which selects numeric formatting. For
				// example, field "12.34" with "%.1lf" gives "12.3".
				match.reset();
				log.debug("t1=" + t1 + " t2=" + t2 + " " + drawInstr);

				String fieldValue = feature.GetFieldAsString(t2);
				String txt = "";
				// An empty attribute value produces no label.
				if (!"".equals(fieldValue)) {

					if (match.find()) {
						txt = String.format(t1, Float.parseFloat(fieldValue));
					} else {
						log.debug("t1=" + t1 + " fieldValue=" + fieldValue);
						txt = String.format(t1, fieldValue);
					}
					log.debug("txt=" + txt);
					pLib.getColor(txtCmds[8]);
					LatLonPoint firstPt = null;
					if (OGRUtils.isPoint(feature)) {
						firstPt = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]),
								ProjMath.radToDeg(rawllpts[1]));
					} else {
						firstPt = getCachedCenterAtSmallScale();
					}
					getLables().add(new S52Text(txt, firstPt, txtCmds));
				}
			} else if ("AP".equals(drawId)) {
				String symbolName = drawInstr.substring(3, 11);
				log.debug("symbolName=" + symbolName);

				S52_cmdDef l = pLib._selSMB(S52_SMBtblName.S52_SMB_PATT).get(symbolName);
				if (l == null) {
					log.error("no lup=null found for " + symbolName);
				}
				log.error(symbolName + " lup=" + l);
				List<HPGLCommand> hpglCmds = getHPGLParser(pLib).parseHPGL(
						l);

				// The merged path's bounds give the pattern's drawn extent. A zero-height extent
				// skips the pattern.
				GeneralPath patt = HPGLUtils.mergeSymbolPaths(hpglCmds);
				Rectangle2D bbox = patt.getBounds2D();
				int width = (int) bbox.getWidth();
				int height = (int) bbox.getHeight();

				AffineTransform t = new AffineTransform();
				if (height > 0) {

					int bbx = l.pos.patt.bnbox_x.PBXC;
					int bby = l.pos.patt.bnbox_y.PBXR;
					int bbw = l.pos.patt.bnbox_w.PAHL;
					int bbh = l.pos.patt.bnbox_h.PAVL;
					int px = l.pos.patt.pivot_x.PACL;
					int py = l.pos.patt.pivot_y.PARW;
					// The tile width covers the box plus the pivot's offset when the pivot lies
					// outside it. Example: bbx=100 and bbw=200 with px=50 give 250, while px=400
					// gives 300.
					double cover_w = 0;
					// width.
					if (px < bbx) {
						// pivot left of box
						cover_w = bbx - px + bbw;
					} else if (px > (bbx + bbw)) {
						// pivot right outside of box
						cover_w = px - bbx;
					} else {
						// pivot inside box
						cover_w = bbw;
					}
					log.error("pattern-X px:" + px + " bbx:" + bbx + " bbw:"
							+ bbw);
					double cover_h = 0;
					if (py < bby) {
						// pivot above box
						cover_h = bby - py + bbh;
					} else if (py > (bby + bbh)) {
						// pivot below outside of box
						cover_h = py - bby;
					} else {
						// pivot inside box
						cover_h = bbh;
					}
					log.error("pattern-Y py:" + py + " bby:" + bby + " bbh:"
							+ bbh);
					log.error("pattern cover tw:" + cover_w + "("
							+ UnitConv.mm2px(cover_w * 0.01) + ")"
							+ " th:" + cover_h);
					// The sizes are in hundredths of a millimetre: 250 becomes 2.5 mm, and mm2px
					// then converts that to pixels.
					cover_w = UnitConv.mm2px(cover_w * 0.01);
					cover_h = UnitConv.mm2px(cover_h * 0.01);

					// The image is cached per symbol name in this instance's map. It is drawn
					// shifted by the bounds origin, so the symbol starts at the image's top-left.
					BufferedImage bImage = patterns.get(symbolName);
					if (bImage == null) {
						// render the pattern into an image at cover size
						bImage = new BufferedImage((int) cover_w,
								(int) cover_h, BufferedImage.TYPE_INT_ARGB);
						Graphics2D bImageG2D = bImage.createGraphics();
						t.setToTranslation(-bbox.getX(), -bbox.getY());
						bImageG2D.setTransform(t);

						for (HPGLCommand c : hpglCmds) {
							c.paint(bImageG2D);
						}
						bImageG2D.dispose();
                        // Fill type 'S' replaces the tile with a staggered layout before it is
                        // cached.
                        if(l.fillType.PATP=='S')bImage = createStaggeredPattern(bImage);

						patterns.put(symbolName, bImage);
					}

			        Rectangle r = new Rectangle(0, 0, bImage.getWidth(), bImage.getHeight());
                    // With no AC fill set, the pattern becomes the fill. After an AC, it is
                    // applied as a texture mask over the colour, so the order of instructions
                    // matters.
                    if ( getFillPaint() == OMGraphic.clear)
                        setFillPaint(new TexturePaint(bImage, r));
                    else
                        setTextureMask(new TexturePaint(bImage, r));

					log.error("using pattern " + width + " " + height + " "
							+ symbolName + " lup=" + l + "\nbbox=" + bbox);
				} else {
					log.error("skipping pattern " + symbolName + " lup=" + l);
				}
			} else {
				log.debug("Skipping " + drawInstr);

			}
		}
	}

	// pattern images cached by symbol name
	Map<String, BufferedImage> patterns = new HashMap<String, BufferedImage>();

	public Feature getFeature() {
		return feature;
	}

	public void setFeature(Feature feature) {
		this.feature = feature;
	}

	/**
	 * Shoelace formula over the first ring of projected points. The result is signed by winding,
	 * e.g. (0,0),(1,0),(1,1),(0,1) gives +1.
	 */
	protected double calculateProjectedArea() {

		int j = 0;
		double area = 0;
		float[] xpts = xpoints[0];
		float[] ypts = ypoints[0];
		int npoints = xpts.length;

		for (int i = 0; i < npoints; i++) {
			j = (i + 1) % npoints;
			area += xpts[i] * ypts[j];
			area -= ypts[i] * xpts[j];
		}
		area /= 2;

		return (area);
	}

	/**
	 * Polygon centroid in screen coordinates, or null before generation. Using the signed area
	 * makes the winding sign cancel out.
	 */
	public Point2D.Double getCenter() {
		if (getNeedToRegenerate())
			return null;
		float[] xpts = xpoints[0];
		float[] ypts = ypoints[0];
		int npoints = xpts.length;

		float cx = 0, cy = 0;
		double A = calculateProjectedArea();
		int j = 0;
		double factor = 0;
		for (int i = 0; i < npoints; i++) {
			j = (i + 1) % npoints;
			factor = (xpts[i] * ypts[j] - xpts[j] * ypts[i]);
			cx += (xpts[i] + xpts[j]) * factor;
			cy += (ypts[i] + ypts[j]) * factor;
		}
		A *= 6.0;
		factor = 1 / (A);
		cx *= factor;
		cy *= factor;

		Point2D.Double center = new Point2D.Double(cx, cy);
		return center;

	}

	public Paint getSelectPaint() {
		return Color.RED;
	}

	/**
	 * Returns the cached center point: for polygons the center computed in a
	 * fixed Mercator projection, otherwise the point halfway along the line.
	 */
	private LatLonPoint getCachedCenterAtSmallScale() {

		if (centerPoint == null) {
			if (OGRUtils.isPolygon(getFeature())) {
				LatLonPoint firstPt = new LatLonPoint.Double(
						ProjMath.radToDeg(rawllpts[0]), ProjMath.radToDeg(rawllpts[1]));
				Mercator proj = new Mercator(firstPt, 5000f, 1024, 1024);
				LabeledOMPoly polyCopy = new LabeledOMPoly(this
						.getLatLonArray(), 1, 1) {
					protected Point getTextPoint(Projection proj) {
						return null;
					}
				};
				polyCopy.generate(proj);
				Point pp = polyCopy.getCenter();
				centerPoint = pp == null ? null : proj.inverse(pp);
			} else {
				centerPoint = getCenterOfRunLength();
			}
		}
		return centerPoint;
	}

	/**
	 * Counts corners by the sign of the cross product of consecutive edges, with negative turns
	 * outnumbering positive ones meaning clockwise. Fewer than three points, or a tie, gives
	 * false. Example: (0,0),(1,0),(0,1) has z=+1 at its first corner.
	 */
	public boolean isClockwise() {

		// the sign of the cross product of each two adjacent edges tells
		// the turn direction at that corner; the majority determines the
		// direction of the polygon
		float[] xpts = xpoints[0];
		float[] ypts = ypoints[0];
		int npoints = xpts.length;

		if (npoints < 3)
			return false;
		int count = 0;
		for (int i = 0; i < npoints; i++) {
			int j = (i + 1) % npoints, k = (i + 2) % npoints;
			double z = (xpts[j] - xpts[i]) * (ypts[k] - ypts[j]);
			z -= (ypts[j] - ypts[i]) * (xpts[k] - xpts[j]);
			if (z < 0)
				count--;
			else if (z > 0)
				count++;
		}

		if (count > 0) {
			return false;
		} else if (count < 0) {
			return true;
		} else {
			return false;
		}

	}

	private static void reverse(int[] b) {

		for (int left = 0, right = b.length - 1; left < right; left++, right--) {
			// exchange the first and last items
			int temp = b[left];
			b[left] = b[right];
			b[right] = temp;
		}
	}

	public List<S52Text> getLables() {
		if (null == labels)
			labels = new ArrayList<S52Text>();
		return labels;
	}

	/**
	 * Shared by all instances and built from the library passed on first use. Later pLib arguments
	 * do not replace it.
	 */
	static HPGLParser hpglParser = null;

	private HPGLParser getHPGLParser(S52PresentationLibrary pLib) {
		if (hpglParser == null) {
			hpglParser = new HPGLParser(pLib);
		}
		return hpglParser;
	}

	/**
	 * The first pass sums the segment distances, and the second walks the segments until the
	 * running sum passes half of that total. It returns the starting vertex of the crossing
	 * segment. Example: AB=1 and BC=3 give a half of 2, so the result is B. A single point returns
	 * itself.
	 */
	private LatLonPoint getCenterOfRunLength() {
		double runLength = 0;
		LatLonPoint p1 = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]),
				ProjMath.radToDeg(rawllpts[1]));
		for (int i = 2; i < rawllpts.length; i = i + 2) {
			LatLonPoint p2 = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[i]),
					ProjMath.radToDeg(rawllpts[i + 1]));
			runLength += p1.distance(p2);
			p1 = p2;
		}
		double halfRunLength = runLength / 2;
		runLength = 0;
		p1 = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]),
				ProjMath.radToDeg(rawllpts[1]));
		for (int i = 2; i < rawllpts.length; i = i + 2) {
			LatLonPoint p2 = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[i]),
					ProjMath.radToDeg(rawllpts[i + 1]));
			runLength += p1.distance(p2);
			if (runLength > halfRunLength) {
				break;
			}
			p1 = p2;
		}
		return p1;

	}

	// three tiles on the first row; on the second, tiles shifted by half a tile that also fill
	// both ends, so the image repeats without gaps
	private BufferedImage createStaggeredPattern(BufferedImage img) {
		BufferedImage result = new BufferedImage(img.getWidth() * 3,
				img.getHeight() * 2, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.drawImage(img, img.getWidth(), 0, null);
		g.drawImage(img, img.getWidth() * 2, 0, null);
		g.drawImage(img, img.getWidth() / 2, img.getHeight(), null);
		g.drawImage(img, img.getWidth() / 2 + img.getWidth(), img.getHeight(), null);
		g.drawImage(img, img.getWidth() / 2 + img.getWidth() * 2, img.getHeight(), null);
		g.drawImage(img, img.getWidth() / 2 - img.getWidth(), img.getHeight(), null);
		g.dispose();
		return result;
	}

}

/*
 * Draws one S-52 chart feature as an OpenMap polygon or line, with symbol, light, pattern and text
 * overlays on top. Both constructors pass the lookup entry's instruction string to createHPGL. It
 * splits the string at semicolons and handles each instruction in one of three ways: it sets this
 * object's own stroke, line paint or fill paint; it appends a list of HPGL drawing commands to
 * hpglCommands; or it adds an S52Text to the labels. Conditional-symbology instructions expand
 * into more instructions, which are handled by recursion. generate projects the geometry and sets
 * the anchor points that render needs, so nothing is drawn before the first generate.
 */
package dk.sybemex.s52.pure.presentation;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.labeled.LabeledOMPoly;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import dk.sybemex.s52.presentation.ACCommand;
import dk.sybemex.s52.presentation.ACLightCommand;
import dk.sybemex.s52.presentation.HPGLCommand;
import dk.sybemex.s52.presentation.HPGLParser;
import dk.sybemex.s52.presentation.HPGLUtils;
import dk.sybemex.s52.presentation.LSCommand;
import dk.sybemex.s52.presentation.LSLightCommand;
import dk.sybemex.s52.presentation.PUCommand;
import dk.sybemex.s52.presentation.RTCommand;
import dk.sybemex.s52.presentation.S52MarinerParam;
import dk.sybemex.s52.presentation.S52PresentationLibrary;
import dk.sybemex.s52.presentation.S52Text;
import dk.sybemex.s52.presentation.SPCommand;
import dk.sybemex.s52.presentation.SeabedAbbreviation;
import dk.sybemex.s52.presentation.utils.UnitConv;
import dk.sybemex.s57.OGRFeature;
import dk.sybemex.s57.OGRwkbGeometryType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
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

public class S52Poly extends OMPoly {

	private static final Logger       log       = Logger.getLogger(S52Poly.class.getName());
	/**
	 * Splits the comma-separated parameters of TX and TE instructions and the NATSUR attribute
	 * value.
	 */
	static final Pattern commaPat     = Pattern.compile(","); //$NON-NLS-1$
	
	/**
	 * Separates the instructions of one string, so SY(A);LS(B) yields two instructions.
	 */
	static final Pattern semiCommaPat = Pattern.compile(";");    //$NON-NLS-1$

	S52PresentationLibrary.S52_LUP             lup;
    /**
     * Source feature: its geometry type chooses point or area handling, and its attributes supply
     * ORIENT, sectors, text and conditional symbology; createHPGL reads it, so it is stored before
     * that call.
     */
    OGRFeature          feature   = null;

    /**
     * Screen position of the first vertex, set by generate; while it is null, render returns
     * without drawing.
     */
    private Point2D     xyPoint;

	private boolean    renderSuper=false;

	/**
	 * Defaults to -1; a positive value anchors symbols at the first vertex, LS light legs need a
	 * negative value, and AC light sectors need exactly -1.
	 */
	public float soundingDepth=-1;
	
	/**
	 * The fields are stored and both paints cleared before createHPGL, because the instruction
	 * handlers read the feature and AP tests whether the fill paint is still clear.
	 */
	public S52Poly(final double[] latlons, final S52PresentationLibrary.S52_LUP lup,
				   final boolean renderSp, final OGRFeature f, final S52PresentationLibrary pLib) {
		super(latlons, 0, 1, 10);
		this.lup = lup;
		this.renderSuper = renderSp;
		this.feature = f;
		setLinePaint(OMGraphic.clear);
		setFillPaint(OMGraphic.clear);
		createHPGL(lup.INST,pLib);
	}

	/**
	 * Same as the first constructor, plus a sounding depth that changes how symbols are anchored
	 * and whether light sectors are built.
	 */
	public S52Poly(final double[] latlons, final S52PresentationLibrary.S52_LUP lup,
			final boolean renderSp, final OGRFeature f,
			final float soundingDepth, S52PresentationLibrary pLib) {
		super(latlons, 0, 1, 10);
		this.lup = lup;
		this.renderSuper = renderSp;
		this.feature=f;
		this.soundingDepth=soundingDepth;
		setLinePaint(OMGraphic.clear);
		setFillPaint(OMGraphic.clear);
		createHPGL(lup.INST,pLib);
	}
	
	 /**
	  * Draws the base shape with the paints and stroke chosen in createHPGL, then paints each
	  * command list translated to its anchor.
	  */
	 @Override
	 public void render(final Graphics g) {
	    	try {
				if (xyPoint == null)
					return;

				super.render(g);
				for (final List<HPGLCommand> l : hpglCommands) {
					final Graphics2D gg = (Graphics2D) g.create();
					// Areas and lines that are not soundings anchor their symbols at the cached
					// center; points and soundings use the first vertex.
					if (!isPoint(feature) && !(soundingDepth>0)) {
						if (centerXyPoint!=null) {
							gg.translate(centerXyPoint.getX(), centerXyPoint.getY());

							// skip the symbol when it lies outside the polygon
							final AffineTransform t = new AffineTransform();
							final GeneralPath allOfSymbol = HPGLUtils.mergeSymbolPaths(l);
							// The symbol path gets the same offset as gg, so its bounds and the
							// polygon's projected shape are compared in the same screen
							// coordinates.
							t.translate(centerXyPoint.getX(),centerXyPoint.getY());
							// If the symbol's bounds miss the polygon, this symbol is skipped and
							// the next command list is drawn.
							if (isPolygon() && !super.getShape().intersects(t.createTransformedShape(allOfSymbol).getBounds2D())) {
								gg.dispose();
								continue;
							}

						} else {
							// Without a center, the symbol still draws at the first vertex instead
							// of being dropped.
							gg.translate(xyPoint.getX(), xyPoint.getY());
							log.error("Could not calculate center point ");
						}
					} else {
						gg.translate(xyPoint.getX(), xyPoint.getY());
					}
					for (final HPGLCommand cmd : l) {
						cmd.paint(gg);
					}
					// Each list gets its own graphics copy, so the translation and any state its
					// commands set do not carry over into the next list.
					gg.dispose();
				}
			} catch (final Throwable e) {
				// Any error is logged and stops only this graphic's remaining overlays, not the
				// caller's rendering.
				log.error("",e); //$NON-NLS-1$
			}
		}

	/**
	 * Lat/lon center, computed once and reused for the life of the object.
	 */
	private LatLonPoint centerPoint=null;
	/**
	 * Screen projection of centerPoint, refreshed on every generate.
	 */
	private Point2D centerXyPoint=null;

    @Override
    public synchronized boolean generate(final Projection proj) {

		// rawllpts holds radians, so the first vertex is converted to degrees before proj.forward.
		final double lat = ProjMath.radToDeg(rawllpts[0]);
		final double lon = ProjMath.radToDeg(rawllpts[1]);
		final boolean res=super.generate(proj);
		xyPoint = proj.forward(lat, lon);

		// Points need no center; for other geometries the cached lat/lon center is projected again
		// with the current view.
		if (feature.GetGeometryRef().getGeometryType() != OGRwkbGeometryType.wkbPoint.getNumber()) {
			final LatLonPoint p = getCachedCenterAtSmallScale();
			centerXyPoint = p==null ? null : proj.forward(p);
		}

		return res;
	}

	/**
	 * Each instruction adds to state that render and the label list use later; a RuntimeException
	 * is logged with the full instruction string and rethrown, so a bad string makes the
	 * constructor fail.
	 */
	void createHPGL(final String INST, final S52PresentationLibrary pLib) {
		try {
			if (INST==null) {
				throw new IllegalArgumentException("INSTR is null");
			}
			final Scanner s = new Scanner(INST).useDelimiter(semiCommaPat); //$NON-NLS-1$
			while (s.hasNext()) {
				final String drawInstr = s.next();
				// Each instruction is a two-letter code followed by '(', so its parameters start
				// at index 3.
				final String drawId = drawInstr.substring(0, 2);
				if ("SY".equals(drawId)) { //$NON-NLS-1$
					final String symbolName;
					// "SY(DGPS01)" has length 10, so it is drawn as DRFSTA01; "SY(BOYCAR01)"
					// yields the eight characters BOYCAR01.
					if (drawInstr.length()<11 && "DGPS01".equals(drawInstr.substring(3, 9))) {//$NON-NLS-1$
						// a short DGPS01 reference is drawn with DRFSTA01
						symbolName ="DRFSTA01"; //$NON-NLS-1$
					} else {
						symbolName = drawInstr.substring(3, 11);
					}
					final List<HPGLCommand> hpglCmds = new ArrayList<HPGLCommand>();
					if (log.isDebugEnabled()) {
						log.debug("symbolName=" + symbolName);
					}
					// "SY(NAME0001,ORIENT)" has a comma at index 11, so the text after it names a
					// rotation.
					if (drawInstr.length()>11 && drawInstr.charAt(11)==',') {
						final Pattern p = Pattern.compile("\\)");
						final Scanner ss = new Scanner(drawInstr.substring(12)).useDelimiter(p);
						float angle=0;
						 // A non-numeric parameter such as ORIENT means the angle comes from the
						 // feature's ORIENT attribute; a number is used as given.
						 if (!ss.hasNextFloat()) {
							 log.debug("using orient to rotate symbol"+drawInstr+" ORIENT="+feature.GetFieldAsString("ORIENT"));//$NON-NLS-1$//$NON-NLS-2$
							 angle = feature.GetFieldAsDouble("ORIENT");//$NON-NLS-1$
						 } else {
							 angle = ss.nextFloat();
						 } 
						log.debug("rotated symbol ="+drawInstr.charAt(11)+" "+drawInstr+" "+drawInstr.substring(12)+" angle="+angle);//$NON-NLS-1$//$NON-NLS-2$
						// The rotation goes first in the list, ahead of the symbol's drawing
						// commands.
						hpglCmds.add(new RTCommand(angle));
					}
					final S52PresentationLibrary.S52_cmdDef symbol = pLib._selSMB(S52PresentationLibrary.S52_SMBtblName.S52_SMB_SYMB).get(symbolName);
					
					if (symbol==null) {
						log.error("symbolName="+symbolName+" not in lookup table");
					}
					// A missing symbol is only logged; its null definition still goes to the
					// parser.
					hpglCmds.addAll(getHPGLParser(pLib).parseHPGL(symbol));
					hpglCommands.add(hpglCmds);
				} else if ("LS".equals(drawId)) { //$NON-NLS-1$
					final LSCommand lsCmd = new LSCommand(drawInstr,pLib);
					// A light point gets a leg list painted at its first vertex; every other
					// feature takes the line style as its own stroke and paint.
					if (isPoint(feature) && soundingDepth<0) {
						final String orientstr = feature.GetFieldAsString("ORIENT");
						final String sectr1str = feature.GetFieldAsString("SECTR1");
						final String sectr2str = feature.GetFieldAsString("SECTR2");
						// Default leg length is 25; with full sectors enabled and VALNMR present,
						// the leg is VALNMR times ten, so VALNMR 12 gives 120.
						float leglen = 25.0f;
						if (S52MarinerParam.getInstance().isS52_MAR_FULL_SECTORS())
						{
							final String valnmrstr = feature.GetFieldAsString("VALNMR");
							if (null != valnmrstr && !"".equals(valnmrstr)) {
								log.warn("FIXME: compute leglen to scale (NM)\n");
								/*
								  Scale S ==> 1 / S mm ==>  ( 1 / S ) * SB0 m ==> ((1/S) * SB0) / 1852.0 NM
								  leglen = leglen_in_mm * S / SB0 NM
								*/
								leglen = (float) (Double.parseDouble(valnmrstr)*10.0); // FIXME : convert to mm
							}						
						}
						// ordered list
						final List<HPGLCommand> cmdList = new ArrayList<HPGLCommand>();
						cmdList.add(lsCmd);
						cmdList.add(new LSLightCommand(orientstr, sectr1str, sectr2str, leglen));
						hpglCommands.add(cmdList);
					} else {
						setStroke(lsCmd.getStroke());
						setLinePaint(lsCmd.getPaint());
					}			
				} else if ("LC".equals(drawId)) { //$NON-NLS-1$
					// create pattern
					final String symbolName = drawInstr.substring(3, 11);
					
					log.debug("symbolName=" + symbolName);
					final S52PresentationLibrary.S52_cmdDef l = pLib._selSMB(S52PresentationLibrary.S52_SMBtblName.S52_SMB_LINE).get(symbolName);
					if (l == null) {
						log.error("no lup=null found for " + symbolName);
					}
					final List<HPGLCommand> hpglCmds = getHPGLParser(pLib)
							.parseHPGL(l);
					// Set the linepaint for the on commands..
					final List<PUCommand> puCmdList = new ArrayList<PUCommand>();
					// Only PU paths and SP colours are collected; with several SP commands, the
					// last one sets the line paint.
					for (final HPGLCommand cmd : hpglCmds) {
						if (cmd instanceof PUCommand) {
							final PUCommand puCmd = (PUCommand) cmd;
							puCmdList.add(puCmd);
						} else if (cmd instanceof SPCommand){
							final SPCommand spCmd = (SPCommand) cmd;
							setLinePaint(spCmd.c);
							
						}

					}
					// Drawn as an open line, not a closed filled shape.
					setIsPolygon(false);
					
					final Shape[] shapes = new Shape[puCmdList.size()];
					int i = 0;
					float runLength = 0.0f;
					for (final PUCommand p : puCmdList) {
						shapes[i++] = p.path;
						runLength += (float)p.path.getBounds2D().getWidth();
					}
					// constant dash pattern, TODO use HLineWidth+ HGapWidth*steps
					final float[] dP = {
							 (float)1,
							 (float)5, // FIXME overhand
							 (float)5, // FIXME HGapWidth
							 (float)5,//tricky, we have to calculate the real step
							 0f
					};

					// One-pixel dashed stroke with a fixed dash array that does not depend on the
					// symbol's geometry.
					setStroke(new BasicStroke(1f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10f,dP,0f));

				} else if ("AC".equals(drawId)) { //$NON-NLS-1$
					// "AC(DEPVS)" yields DEPVS; a transparency after a comma at index 8 is logged
					// and not applied.
					final String color = drawInstr.substring(3, 8);
					final S52PresentationLibrary.S52_Color col;
					if (drawInstr.charAt(8)==',') {
						log.warn("AC transparency="+drawInstr.charAt(9)+" "+drawInstr+" ignored");	
					}
					col = pLib.getColor(color);
					setFillPaint(col.getRGBColor());
					// lights
					if (isPoint(feature) && soundingDepth==-1) {
						log.debug("_renderAC_LIGHTS05 for"+feature);
						final String sectr1str = feature.GetFieldAsString("SECTR1");
						final String sectr2str = feature.GetFieldAsString("SECTR2");
						final String extradstr = feature.GetFieldAsString("extend_arc_radius");
						// A sector coloured CHBLK is drawn as a faint light.
						final boolean faintLight = "CHBLK".equals(color);
						// Sector arcs are built only when both sector attributes are non-null; the
						// fill colour is set either way.
						if (null!=sectr1str && null!=sectr2str)	{
							final List<HPGLCommand> cmdList = new ArrayList<HPGLCommand>();
							cmdList.add(new ACCommand(col.getRGBColor(), 1.0f));		
							cmdList.add(new ACLightCommand(sectr1str, sectr2str, extradstr,pLib.getColor("CHBLK").getRGBColor(), faintLight));
							hpglCommands.add(cmdList);						
						}
					}
				} else if ("CS".equals(drawId)) { //$NON-NLS-1$
					
					log.debug("CS="+drawInstr);//$NON-NLS-1$
					// Eight-character procedure name, as in CS(NAME0001).
					final String CS = drawInstr.substring(3, 11);
					if (feature==null) {
						log.debug("No feature for "+lup.INST+" "+lup.INST.contains("CS("));//$NON-NLS-1$ //$NON-NLS-2$
						continue;
					}
					
					// The procedure returns a further instruction string; null is treated as an
					// error.
					final String cmds = S52ConditionalSymbologyV2.CSCommandToHpgl(CS, this);
					if (cmds==null) {
						throw new IllegalArgumentException("INSTR is null CS="+CS+" cmds="+cmds);
					}
					log.debug("CS cmd expansion="+cmds); //$NON-NLS-1$
					// The recursion adds to the same command lists, labels and paints, so expanded
					// instructions combine with the ones around them.
					createHPGL(cmds,pLib);
				} else if ("TX".equals(drawId)){ //$NON-NLS-1$
					final String[] txtCmds = commaPat.split(drawInstr.substring(3));
					String txt;
					// A leading quote marks a literal, and its first and last characters are
					// removed; otherwise the token names an attribute.
					if (txtCmds[0].charAt(0)=='\'') {
						// literal
						txt = txtCmds[0].substring(1,txtCmds[0].length()-1);
					} else {
						if ("NATSUR".equals(txtCmds[0])) { //$NON-NLS-1$
							txt="";
							// Each seabed code is replaced by its abbreviation name and the names
							// are joined with commas; unknown codes are logged and left out.
							final String[] seaBed = commaPat.split(feature.GetFieldAsString(txtCmds[0]));
							for (int i = 0; i<seaBed.length ; i++) {
								final SeabedAbbreviation sb = SeabedAbbreviation.seabedAbbreviations.get(seaBed[i]);
								if (null!=sb) {
									txt +=sb.name;
									if (i+1 < seaBed.length) {
										txt +=",";
									}
									// TODO  SB  Sand-and-Shell -> Clay
								} else {
									log.warn("no seabed info for "+seaBed[i]);
								}
							}
						} else {
							txt = feature.GetFieldAsString(txtCmds[0]);
						}
					}

					LatLonPoint firstPt=null;
					// Points label at their first vertex; other features label at the cached
					// center, computed here if it is not yet cached.
					if (isPoint(feature)) {
						// TODO is this correct for chart scaling ?
						firstPt = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]), ProjMath.radToDeg(rawllpts[1]));
					} else {
						firstPt = getCachedCenterAtSmallScale();
					}
					getLables().add(new S52Text(txt,firstPt,txtCmds));
				} else if ("TE".equals(drawId)){ //$NON-NLS-1$
					// turn C-style '%n.mlf' formats into Java '%n.mf'
					final String pStr = "(\\.\\d)lf";
					final String replaceStr = "$1f";
					// "%4.1lf" becomes "%4.1f", so String.format accepts it.
					final Pattern pat = Pattern.compile(pStr);
					final String[] txtCmds = commaPat.split(drawInstr.substring(3));
					String t1 = txtCmds[0].substring(1,txtCmds[0].length()-1);
					final String t2 = txtCmds[1].substring(1,txtCmds[1].length()-1);	

					// The matcher keeps the original t1, so after reset, find reports whether the
					// source format used an lf conversion.
					final Matcher match = pat.matcher(t1);
					t1 = match.replaceAll(replaceStr);
					match.reset();
					log.debug("t1="+t1+" t2="+t2+" "+drawInstr); //$NON-NLS-1$  //$NON-NLS-2$
					final String fieldValue = feature.GetFieldAsString(t2);
					// An empty attribute produces no label.
					if (!"".equals(fieldValue)) { //$NON-NLS-1$
						final String txt;
						if (match.find()) {
							// For "%4.1lf" and the value "12.34", the output is " 12.3"; without
							// lf, the raw string is formatted as it is.
							txt = String.format(t1, Float.parseFloat(fieldValue));
						} else {
							log.debug("t1="+t1+" fieldValue="+fieldValue);//$NON-NLS-1$ //$NON-NLS-2$ 
							txt = String.format(t1, fieldValue);
						}
						log.debug("txt="+txt); //$NON-NLS-1$
						// Reads the ninth parameter, so a TE instruction must carry at least nine
						// comma-separated parameters.
						pLib.getColor(txtCmds[8]);
						LatLonPoint firstPt=null;
						if (isPoint(feature)) {
							// TODO is this correct for chart scaling ?
							firstPt = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]), ProjMath.radToDeg(rawllpts[1]));
						} else {
							firstPt = getCachedCenterAtSmallScale();
						}
						getLables().add(new S52Text(txt,firstPt,txtCmds));
					}
				} else if ("AP".equals(drawId)){ //$NON-NLS-1$
					final String symbolName;
					symbolName = drawInstr.substring(3, 11);
					log.debug("symbolName="+symbolName);//$NON-NLS-1$
					final S52PresentationLibrary.S52_cmdDef l = pLib._selSMB(S52PresentationLibrary.S52_SMBtblName.S52_SMB_PATT).get(symbolName);
					if (l==null) {
						log.error("no lup=null found for "+symbolName);
					}
					log.debug(symbolName+" lup="+l);//$NON-NLS-1$
					final List<HPGLCommand> hpglCmds = getHPGLParser(pLib).parseHPGL(l);
					final GeneralPath patt = HPGLUtils.mergeSymbolPaths(hpglCmds);
					final Rectangle2D bbox = patt.getBounds2D();
					// The bounds are truncated to whole units, so a pattern less than one unit
					// high fails the check below and is skipped.
					final int width = (int) bbox.getWidth();
					final int height = (int) bbox.getHeight();
						
					final AffineTransform t = new AffineTransform();
					
					if (height>0) {
						// Bounding box and pivot come from the pattern definition, not from the
						// parsed paths.
						final int bbx = l.pos.patt.bnbox_x.PBXC;
						final int bby = l.pos.patt.bnbox_y.PBXR;
						final int bbw = l.pos.patt.bnbox_w.PAHL;
						final int bbh = l.pos.patt.bnbox_h.PAVL;
						
						final int pivot_x = l.pos.patt.pivot_x.PACL;
						final int pivot_y = l.pos.patt.pivot_y.PARW;
	
						final double tw;
						// The cell width spans from the pivot to the far edge of the box; with bbx
						// 1000, bbw 500 and a pivot at 800, tw is 200+500=700.
						if (pivot_x < bbx) {
							tw = (bbx - pivot_x) + bbw;
						} else if (pivot_x > (bbx+bbw)) {
							tw = (pivot_x - bbx);
						} else {
							tw = bbw;
						}
						log.debug("pattern-X px:"+pivot_x+ " bbx:"+bbx+" bbw:"+bbw);
						
						final double th ;
						// The height follows the same rule on the vertical axis.
						if (pivot_y < bby) {
							th = (bby - pivot_y) + bbh;
						} else if (pivot_y > (bby+bbh)) {
							th = (pivot_y - bby);
						} else {
							th = bbh;
						}
						log.debug("pattern-Y py:"+pivot_y+ " bby:"+bby+" bbh:"+bbh);
						log.debug("pattern cover tw:"+tw+"("+UnitConv.mm2px(tw*0.01)+")"+" th:"+th);
						// Definition units are hundredths of a millimetre, so tw 700 is 7 mm
						// before conversion to pixels.
						final double  cover_w =UnitConv.mm2px(tw*0.01);
						final double  cover_h =UnitConv.mm2px(th*0.01);
						// The tile is cached per instance by symbol name, so repeated AP
						// instructions for the same pattern reuse it.
						BufferedImage bImage= patterns.get(symbolName);

						if (null == bImage) {
							bImage = new BufferedImage((int)cover_w,(int)cover_h, BufferedImage.TYPE_INT_ARGB);
							final Graphics2D bImageG2D = bImage.createGraphics();
							
							// move the pattern's bounding box to the image origin
							t.setToTranslation(-bbox.getX(), -bbox.getY());
							// Moves the merged path's bounding box to the image origin, so the
							// pattern's top-left lands at pixel 0,0.
							bImageG2D.setTransform(t);
	
							for (final HPGLCommand c : hpglCmds) {
								c.paint(bImageG2D);
							}
							bImageG2D.dispose();
							// A PATP of 'S' replaces the tile with the staggered version before it
							// is cached.
							if (l.fillType.PATP == 'S') {
								// draw staggered row
								bImage = createStaggeredPattern(bImage) ;
							}
							patterns.put(symbolName, bImage);
						}
						final java.awt.Rectangle r = new java.awt.Rectangle(0,0,bImage.getWidth(),bImage.getHeight());
						
						
						// If an earlier AC already set a fill colour, the pattern becomes a
						// texture mask over that colour instead of replacing it.
						if (getFillPaint()==OMGraphic.clear) {
							setFillPaint(new java.awt.TexturePaint(bImage,r));
						} else {
							setTextureMask(new java.awt.TexturePaint(bImage,r));
						}
						log.debug("using pattern "+width+" "+height+" "+symbolName+" lup="+l+"\nbbox="+bbox);//$NON-NLS-1$
					} else {
						log.warn("skipping pattern "+symbolName+" lup="+l+" height("+height+") < 0");
					}
				} else {
	
					log.debug("Skipping "+drawInstr);//$NON-NLS-1$
				}
			}
		} catch (RuntimeException e) {
			// Logs the instruction string at the level where the exception surfaced, then
			// rethrows.
			log.error("INSTR ["+INST+"]",e);
			throw e;
		}
	}

	/**
	 * Per-instance tile cache for AP patterns, keyed by symbol name.
	 */
	Map<String,BufferedImage> patterns = new HashMap<String,BufferedImage>();

	public OGRFeature getFeature() {
		return feature;
	}

	public void setFeature(final OGRFeature feature) {
		this.feature = feature;
	}

	/**
	 * Shoelace formula on the first projected ring, returning the signed area; for the square
	 * (0,0),(1,0),(1,1),(0,1), the sum is 2 and the result is 1.
	 */
	protected double calculateProjectedArea() {
		int j =0;
		double area = 0;
		final float[] xpts=xpoints[0];
		final float[] ypts=ypoints[0];
		final int npoints=xpts.length;
		for (int i = 0; i < npoints; i++) {
			j = (i + 1) % npoints;
			area += xpts[i] * ypts[j];
			area -= ypts[i] * xpts[j];
		}
		return (area / 2.0);
	}

	/**
	 * Polygon centroid in screen coordinates; the signed area cancels the sign of the sums, so
	 * ring direction does not matter.
	 */
	public Point2D.Double getCenter() {
		if (getNeedToRegenerate())return null;
		final float[] xpts=xpoints[0];
		final float[] ypts=ypoints[0];
		final int npoints=xpts.length;
		float cx = 0;
		float cy = 0;
		double A = calculateProjectedArea();
		int j=0;
		double factor=0;
		for (int i = 0; i < npoints; i++) {
			j = (i + 1) % npoints;
			factor = (xpts[i]*ypts[j] - xpts[j]*ypts[i]);
			cx += ((xpts[i] + xpts[j])*factor);
			cy += ((ypts[i] + ypts[j])*factor);
		}
		// For the unit square, cx and cy sum to 3 and 6A is 6, giving (0.5,0.5); a zero-area ring
		// yields non-finite coordinates.
		A*=6.0;
		factor = 1/A;
		cx *= factor;
		cy *= factor;

		final Point2D.Double center = new Point2D.Double(cx,cy);
		return center;
	}
	
	public Paint getSelectPaint() {
		return Color.RED;
	}

	/**
	 * Polygons get their center from a fixed-scale Mercator view around the first vertex, so the
	 * result does not depend on the current map view; other geometries use the run-length
	 * midpoint.
	 */
	private LatLonPoint getCachedCenterAtSmallScale() {
		if (centerPoint == null) {
			if (isPolygon(getFeature())) {
				final LatLonPoint firstPt = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]), ProjMath.radToDeg(rawllpts[1]));
				// FIXME is this  correct?
				final Mercator proj = new Mercator(firstPt, 5000f, 1024, 1024);
				// clone
				final LabeledOMPoly  polyCopy = new LabeledOMPoly(this.getLatLonArray(), 1, 1) {
					@Override
					protected Point getTextPoint(final Projection proj) {
						return null;
					}
				};

				polyCopy.generate(proj);
				final Point pp = polyCopy.getCenter();

				// A null pixel center leaves centerPoint null, so the next call tries again.
				centerPoint = pp==null ? null :proj.inverse(pp);
			}  else {
				centerPoint = getCenterOfRunLength();
			}
		}
		return centerPoint;
	}

	/**
	 * Counts the sign of the turn at every vertex and returns true only when negative turns
	 * outnumber positive ones.
	 */
	public boolean isClockwise() {
		
		
		final float[] xpts=xpoints[0];
		final float[] ypts=ypoints[0];
		// Uses the cross product to determine a drawing direction
		final int npoints=xpts.length;
		// Fewer than three points, or a tie in the count, gives false.
		if (npoints < 3) {
			return false;
		}
		int count=0;
		for (int i=0; i < npoints; i++) {
			final int j = (i + 1) % npoints;
			final int k = (i + 2) % npoints;

			double z  = (xpts[j] - xpts[i])*(ypts[k] - ypts[j]);
			z -= (ypts[j] - ypts[i])*(xpts[k] - xpts[j]);

			// The triangle (0,0),(1,0),(0,1) has three positive turns, so the result is false.
			if (z < 0) {
				count--;
			} else if (z>0) {
				count++;
			}
		}
		if(count > 0) {
			return false;
		} else if (count < 0) {
			return true;
		}else {
			return false;
		}

	}

	// Reverses the order of the elements in the specified array.
	private static void reverse(final int[] b) {
		final int n = b.length;
		int right = n - 1;
		// Swaps pairs inward from both ends; with an odd length the middle element stays in place,
		// and an empty array is unchanged.
		for (int left = 0,temp = 0; left < right; left++, right--) {
			temp = b[left];
			b[left] = b[right];
			b[right] = temp;
		}
	}

	/**
	 * Created on first use; TX and TE instructions add to it.
	 */
	public List<S52Text> getLables() {
		if (null==labels) {
			labels = new ArrayList<S52Text>();
		}
		return labels;
	}

	private List<S52Text> labels = null;
	
	// shared by all instances
	static HPGLParser hpglParser = null;
	/**
	 * One inner list per symbol, light or sector; render paints each list separately with its own
	 * translation.
	 */
	List<List<HPGLCommand>> hpglCommands = new ArrayList<List<HPGLCommand>>();

	private HPGLParser getHPGLParser(final S52PresentationLibrary pLib) {
		// Built from the first library passed, after which later pLib arguments have no effect.
		if (hpglParser==null) {
			hpglParser = new HPGLParser(pLib); 
		}
		return hpglParser;
	}
	


	/**
	 * Sums the segment lengths, then walks again until the running total passes half; it returns
	 * the start vertex of that segment, without interpolating.
	 */
	private LatLonPoint getCenterOfRunLength() {
		double runLength=0;
		LatLonPoint p1 = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]), ProjMath.radToDeg(rawllpts[1]));
		for (int i = 2 ; i < rawllpts.length ; i=i+2) {
			final LatLonPoint p2 = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[i]), ProjMath.radToDeg(rawllpts[i+1]));
			runLength+=p1.distance(p2);
			p1 = p2;
		}
		final double halfRunLength = runLength/2;
		runLength=0;
		p1 = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[0]), ProjMath.radToDeg(rawllpts[1]));
		// Segments of 1 and 3 give a total of 4 and a half of 2; after the first segment the total
		// is 1, so p1 becomes B; after the second it is 4, so B is returned. A single vertex
		// returns itself.
		for (int i = 2 ; i < rawllpts.length ; i=i+2) {
			final LatLonPoint p2 = new LatLonPoint.Double(ProjMath.radToDeg(rawllpts[i]), ProjMath.radToDeg(rawllpts[i+1]));
			runLength+=p1.distance(p2);
			if (runLength>halfRunLength) {
				break;
			}
			p1=p2;
		}

		return p1;
	}

	private BufferedImage createStaggeredPattern(final BufferedImage img) {
		// three copies on the first row; on the second, copies shifted by half a width that also
		// fill both ends, so the image repeats without gaps
		
		final BufferedImage result = new BufferedImage(img.getWidth()*3,img.getHeight()*2, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = result.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.drawImage(img, img.getWidth(), 0, null);
		g.drawImage(img, img.getWidth()*2, 0, null);
		// For a 10x8 tile the result is 30x16, with bottom copies at x=5, 15, 25 and -5; the part
		// clipped at the right edge is supplied by the copy at -5.
		g.drawImage(img, img.getWidth()/2, img.getHeight(), null);
		g.drawImage(img, img.getWidth()/2+img.getWidth(), img.getHeight(), null);
		g.drawImage(img, img.getWidth()/2+img.getWidth()*2, img.getHeight(), null);
		g.drawImage(img, img.getWidth()/2-img.getWidth(), img.getHeight(), null);
		g.dispose();
		return result;
	}

	/**
	 * Geometry tests compare the feature's geometry type with the OGR type number.
	 */
	public static boolean isPoint (final  OGRFeature f) {
		return OGRwkbGeometryType.wkbPoint.getNumber() == f.GetGeometryRef().getGeometryType();
	}

	static boolean isPolygon (final OGRFeature f) {
		return OGRwkbGeometryType.wkbPolygon.getNumber() == f.GetGeometryRef().getGeometryType();
	}
	
	static boolean isLine(final  OGRFeature f) {
		return OGRwkbGeometryType.wkbLineString.getNumber() == f.GetGeometryRef().getGeometryType();
	}

	/**
	 * Points are hit-tested against their first vertex's screen position; other shapes use
	 * OMPoly's distance.
	 */
	@Override
	public float distance(final double x, final double y) {
		if (isPoint(feature)) {
			final float res = (float)xyPoint.distance(x,y);
			log.error("x="+x+" y="+y+" dist="+res);
			// Anything closer than 10 pixels counts as distance 0, which gives points a hit
			// tolerance.
			return  res < 10 ? 0:res ;
		} else {
			return super.distance(x,y);
		}
	}
	
}

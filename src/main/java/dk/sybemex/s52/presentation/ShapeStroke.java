/*
 * Strokes a path by placing copies of the given shapes along each straight segment, each copy
 * outlined with a one-pixel pen and rotated to the segment's direction. createStrokedShape walks
 * the path and treats a close as a line back to the last move point. Where a segment is too short
 * for the next shape, and for the leftover tail of a segment, it draws a dashed one-pixel line
 * instead. The shapes cycle in order, and the shape index carries across segments while the
 * placement offset restarts at each one.
 */
package dk.sybemex.s52.presentation;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

public class ShapeStroke implements Stroke {
        
    private Shape[] shapes;	
    private float advance;        
    private boolean stretchToFit = false;        
    private boolean repeat = true;
    /**
     * Reused by every placement, so its translation and rotation are overwritten each time.
     */
    private AffineTransform t;
    
    private static final float FLATNESS = 1.0f;
    private static final float dP[] = {1, 5, 5, 5, 0};
    /**
     * Dashed one-pixel stroke used for the parts of segments where no shape fits.
     */
    private final Stroke notFitStroke = new BasicStroke(1,
                                    BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_MITER,
                                    10,
                                    dP,
                                    0.0f);
        
    public ShapeStroke(Shape shapes, float advance)
    {
        this(new Shape[] {shapes}, advance);
    }
    public ShapeStroke(Shape[] shapes, float advance)
    {
        t = new AffineTransform();
        this.advance = advance;
        // Copies the array but keeps the same Shape objects.
        this.shapes = new Shape[shapes.length];
        for (int i=0; i < this.shapes.length; i++) {
            shapes[i].getBounds2D();
            this.shapes[i] = shapes[i];
        }
    }
    
    @Override
    public Shape createStrokedShape(Shape p) {

        GeneralPath result = new GeneralPath();

        PathIterator it = new FlatteningPathIterator(p.getPathIterator(null), FLATNESS);
        it = p.getPathIterator(null);
        float points[] = new float[6];
        float moveX = 0, moveY = 0;
        float lastX = 0, lastY = 0;
        float thisX = 0, thisY = 0;
        float previousX = 0, previousY = 0;
        int type = 0;
        boolean first = false;
        double next = 0;
        int currentShape = 0;
        int length = shapes.length;
        float factor = 1;
        BasicStroke penStroke = new BasicStroke(1);

        // With repeat set, currentShape wraps back to 0, so the loop ends only when the path is
        // done.
        while (currentShape < length && !it.isDone()) {

            type = it.currentSegment(points);
            
            switch (type) {

                case PathIterator.SEG_MOVETO:
                    moveX = lastX = points[0];
                    moveY = lastY = points[1];
                    first = true;
                    next = 0;
                    break;

                case PathIterator.SEG_CLOSE:
                    // close is handled as a line back to the last move point
                    points[0] = moveX;
                    points[1] = moveY;

                // No break above: a close arrives here with its target set to the move point.
                case PathIterator.SEG_LINETO:

                    thisX = points[0];
                    thisY = points[1];
                    double dx = thisX-lastX;
                    double dy = thisY-lastY;

                    previousX = lastX;
                    previousY = lastY;
                    
                    double distance = Math.sqrt(dx*dx+dy*dy);
                    double r2 = 1/distance;
                    double angle = Math.atan2(dy,dx);
                    t.setToTranslation(thisX, thisY);
                    t.rotate(angle);
                    // The length a shape needs is the diagonal of the bounds of its outlined,
                    // rotated copy, so it depends on the segment's angle as well as on the shape's
                    // size.
                    Rectangle2D bounds = penStroke.createStrokedShape(t.createTransformedShape(shapes[currentShape])).getBounds2D();
                    double len = Math.sqrt(bounds.getWidth()*bounds.getWidth()+bounds.getHeight()*bounds.getHeight());
                    
                    next = 0;

                    // Example: a 30-unit segment and a shape that needs 12 give copies at offsets
                    // 0 and 12, leaving 6; the loop stops and a dashed line covers offsets 24 to
                    // 30.
                    if (distance >= len) {

                        r2 = 1/distance;
                        angle = Math.atan2(dy,dx);

                        while (currentShape < length && distance >= len) {

                            double x = (lastX+next*dx*r2);
                            double y = (lastY+next*dy*r2);

                            t.setToTranslation(x, y);
                            t.rotate(angle);

                            Shape newStroke = penStroke.createStrokedShape(t.createTransformedShape(shapes[currentShape]));
                            bounds = newStroke.getBounds2D();
                            len= Math.sqrt(bounds.getWidth()*bounds.getWidth()+bounds.getHeight()*bounds.getHeight());
                            
                            // The length is measured again at the new position, and the copy is
                            // added only if the remaining distance still covers it.
                            if (distance >= len) result.append(penStroke.createStrokedShape(t.createTransformedShape(shapes[currentShape])), false);

                            distance -= len;
                            next += len;
                            currentShape++;
                            if (repeat) {
                                currentShape = currentShape % length;
                            }
                        }

                        result.append(notFitStroke.createStrokedShape(new Line2D.Double(lastX+next*dx*r2, lastY+next*dy*r2,thisX,thisY)), false);

                    } else {
                        // The segment is shorter than the current shape, so it is drawn dashed and
                        // currentShape does not advance.
                        result.append(notFitStroke.createStrokedShape(new Line2D.Double(lastX,lastY,thisX,thisY)), false);
                        lastX = thisX;
                        lastY = thisY;
                    }

                    distance -= next;
                    first = false;
                    lastX = thisX;
                    lastY = thisY;

                    break;
            }

            it.next();
        }

        return result;
    }
}

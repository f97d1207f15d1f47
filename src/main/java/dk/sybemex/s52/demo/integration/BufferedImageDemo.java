package dk.sybemex.s52.demo.integration;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.proj.LLXY;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings({"UnusedDeclaration"})
public class BufferedImageDemo {

    final static int WIDTH = 400;
    final static int HEIGHT = 400;

    // Builds the S52 layer from properties, as an OpenMap properties file would, and renders it
    // off screen.
    static class S52ImageGenerator {
        private Layer[] layerArray;

        S52ImageGenerator() {
            Properties props = new Properties();
            // Keys use the prefix "s52", which must match the layer name passed to
            // LayerHandler.getLayers.
            props.put("s52.class", "dk.sybemex.s52.pure.presentation.S52Layer");
            props.put("s52.s57PathLocation", "/opt/s57/ESG/CATALOG.031");
            props.put("s52.certLocation", "/opt/s57/democustomer");
            Debug.put("layerhandler");
            Debug.put("componentfactory");
            Debug.put("componentfactorydetail");

            Vector<String> layers = new Vector<String>();
            layers.add("s52");

            // The same list serves as both the layer names and the startup layers.
            layerArray = LayerHandler.getLayers(layers, layers, props);
        }

        BufferedImage getS52Image(Proj proj) {
            // A new transparent image sized to the projection is made on every call, so every
            // repaint allocates one.
            BufferedImage s52image = new BufferedImage(proj.getWidth(), proj.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = s52image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            for(int i = 0; i < layerArray.length; i++) {
                layerArray[i].renderDataForProjection(proj, g);
            }
            return s52image;
        }
    }

    static class S52Panel extends JPanel {

        /**
         * Each wheel unit changes the scale by 10%. For example, a scroll amount of 3 multiplies
         * the scale by 1.3 zooming out or by 0.7 zooming in.
         */
        static final float SCALE_FACTOR = 0.1f;

        private S52ImageGenerator s52ImageGenerator;
        private LLXY epsg4326Proj;

        S52Panel() {
            s52ImageGenerator = new S52ImageGenerator();
            // Lat/lon projection centred on 53.44N 8.09E at scale 1:78000. Width and height start
            // at 0 and are set on each paint.
            epsg4326Proj = new LLXY(new LatLonPoint.Float(53.44f, 8.09f), 0, 0, 0);
            epsg4326Proj.setScale(78000);

            addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved(MouseWheelEvent e) {
                    float currentScale = epsg4326Proj.getScale();
                    if (e.getWheelRotation() > 0) {
                        epsg4326Proj.setScale(currentScale * (1 + (e.getScrollAmount() * SCALE_FACTOR)));
                    } else {
                        epsg4326Proj.setScale(currentScale * (1 - (e.getScrollAmount() * SCALE_FACTOR)));
                    }
                    repaint();
                }
            });

            addMouseListener(new MouseListener() {
                public void mouseClicked(MouseEvent e) {
                    // A click recentres the chart on the geographic point under the mouse.
                    LatLonPoint newCenter = epsg4326Proj.inverse(e.getPoint());
                    epsg4326Proj.setCenter(newCenter);
                    repaint();
                }

                public void mousePressed(MouseEvent e) {
                    // NOP
                }

                public void mouseReleased(MouseEvent e) {
                    // NOP
                }

                public void mouseEntered(MouseEvent e) {
                    // NOP
                }

                public void mouseExited(MouseEvent e) {
                    // NOP
                }
            });

        }

        public void paint(Graphics g) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());

            // The size is copied into the projection before rendering so the image always matches
            // the panel.
            epsg4326Proj.setWidth(getWidth());
            epsg4326Proj.setHeight(getHeight());
            BufferedImage s52Image = s52ImageGenerator.getS52Image(epsg4326Proj);
            g.drawImage(s52Image, 0, 0, null);
        }

    }

    public static void main(String[] args) {
        // The Swing UI is built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame f = new JFrame();
                f.addWindowListener(new WindowAdapter() {
                    // Closing the window ends the JVM.
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                f.setContentPane(new S52Panel());
                f.setSize(WIDTH, HEIGHT);
                f.setVisible(true);
            }
        });
    }
}

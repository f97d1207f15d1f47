/*
 * A standalone program that builds one S52 layer through OpenMap from properties. It renders that
 * layer into 1024 x 1024 ARGB images around a fixed centre at a series of scales. It prints the
 * elapsed and average render time for each scale. It waits for a line on standard input before
 * starting, and the rendering runs on the Swing event thread.
 */
package dk.sybemex.s52.test;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class TestRenderTime {
  static final int WIDTH = 1024;
  static final int HEIGHT = 1024;
  private final static int ITERATIONS = 1;
  
   private static final class Prof {
    String me;
    long time;

    Prof(String name) {
      me = name;
    }

    void start() {
      time = System.currentTimeMillis();
    }

    Prof stop() {
      time = System.currentTimeMillis() - time;
      return this;
    }

    void print() {
      System.out.println(me + " time: " + time + " ms");
    }

    public String toString() {
      return me + " time: " + time + " ms";
    }
  }

  
  static class S52ImageGenerator {
    private Layer[] layerArray;

    /**
     * The "s52" prefix ties the class and catalog path properties to the layer name that
     * LayerHandler.getLayers builds; the Debug keys turn on OpenMap's debug output for layer
     * construction.
     */
    S52ImageGenerator() {
      Properties props = new Properties();
      props.put("s52.class", "dk.sybemex.s52.pure.presentation.S52Layer");
      props.put("s52.s57PathLocation", "/opt/s57/ESG/ENC_ROOT/CATALOG.031");
      
      Debug.put("layerhandler");
      Debug.put("componentfactory");
      Debug.put("componentfactorydetail");
      Vector<String> layers = new Vector<String>();
      layers.add("s52");
      layerArray = LayerHandler.getLayers(layers, layers, props);
    }

    /**
     * Each call draws every layer into a new image sized from the projection.
     */
    BufferedImage getS52Image(Proj proj) {
      BufferedImage s52image = new BufferedImage(proj.getWidth(), proj.getHeight(), 
          BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = s52image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      for (int i = 0; i < layerArray.length; i++) {
        layerArray[i].renderDataForProjection(proj, g);
      }
      return s52image;
    }
  }

   /**
    * Scales from coarse to fine, each rendered ITERATIONS times.
    */
   private static final float[] scales = new float[] { 300000f, 120000f, 80000f, 60000f, 30000f, 15000f, 7000f, 2000f };
  public static void main(String[] args) {
     BufferedReader in = new BufferedReader(new     InputStreamReader(System.in));
     
       try {
	    // Blocks until a line is entered or the input ends.
	    in.readLine();
    } catch (IOException e) {
        e.printStackTrace();
    }
    // main returns at once, and the layer is built and rendered later on the event thread.
    SwingUtilities.invokeLater(new        Runnable() {
      public void run() {
    S52ImageGenerator s52ImageGenerator = new S52ImageGenerator();
    for (int i = 0; i < scales.length; i++) {
      renderImage(s52ImageGenerator, 53.31f, 8.37f, scales[i], ITERATIONS);
    }
      }});
  }

 
  private static void renderImage(S52ImageGenerator s52ImageGenerator, float lat, float lon, float scale, int iterations) {
    Mercator epsg4326Proj = new Mercator(new LatLonPoint.Float(lat, lon), scale, WIDTH, HEIGHT);
    Prof profiler = new Prof("Render time scale " + scale);
    profiler.start();
    int i;
    for (i = 0; i < iterations; i++) {
      s52ImageGenerator.getS52Image(epsg4326Proj);
    }
    profiler.stop().print();
    // After the loop, i equals iterations, so iterations must be at least 1; the average uses
    // integer division.
    System.out.println(""+profiler.time/i+" msec avg frame rendering time scale=" + scale );
  }
}

/*
 * Points GPSLayer at an NMEA file through the gps.gpsData property. The test then renders again
 * and again until the layer's reader thread has reached the last $GPRMC line. It checks the
 * graphics list for a 10-pixel square at the fix, a speed label near the top left, and a line
 * whose length and bearing match six minutes at the reported speed and course. find returns the
 * graphic of the given type closest to a point, within 20 pixels.
 */
package dk.sybemex.s52.demo;

import static org.junit.Assert.assertEquals;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GPSLayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The last $GPRMC line gives position, km/h text and a 6 minute vector along the course; other sentences,
     * and $GPRMC lines without a fix or speed, do not stop the reading.
     */
    @Test
    public void gprmcLinesGivePositionSpeedAndVector() throws Exception {
        File nmea = tmp.newFile("track.nmea");
        Files.writeString(nmea.toPath(), "$GPRMC,124900.00,A,5410.000,N,00900.000,E,1.0,90.0,191208,,,A*6F\n"
                + "$GPGGA,124938.41,5000.000,N,00100.000,E,1,08,0.9,0.0,M,,,,*47\n"
                + "$GPRMC,124910.00,V,,,,,,,191208,,,N*7A\n$GPRMC,124920.00,A,5410.000,N,00900.000,E,,,191208,,,A*6F\n"
                + "$GPRMC,124938.41,A,5417.771,N,00909.211,E,8.95,204.51,191208,,,A*6F\n");
        GPSLayer layer = new GPSLayer();
        Properties props = new Properties();
        props.put("gps.gpsData", nmea.getPath());
        layer.setProperties("gps", props);

        // NMEA gives ddmm.mmm, so 5417.771 is 54 + 17.771/60 ≈ 54.2962 and 00909.211 is 9 +
        // 9.211/60 ≈ 9.1535.
        double lat = 54 + 17.771 / 60, lon = 9 + 9.211 / 60;
        // The projection is centred on the fix, so the fix lands at the middle of the 400×400
        // view.
        Proj proj = new Mercator(new LatLonPoint.Double(lat, lon), 50000f, 400, 400);
        Point2D at = proj.forward((float) lat, (float) lon);
        OMGraphic rect = null;
        // With 100 tries of 50 ms, the test waits about 5 seconds at most.
        for (int i = 0; i < 100 && rect == null; i++) { // until the reader thread reaches the last line
            Thread.sleep(50);
            layer.renderDataForProjection(proj, new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB).createGraphics());
            rect = find(layer, at, OMRect.class);
        }
        assertEquals(new Rectangle2D.Double(at.getX() - 5, at.getY() - 5, 10, 10), rect.getShape().getBounds2D());

        // OMText keeps its text in the private field data, so the test reads it by reflection.
        Field data = OMText.class.getDeclaredField("data");
        data.setAccessible(true);
        // 8.95 knots × 1.852 = 16.5754 km/h, shown as 16.58.
        assertEquals("DEMOCHART\n16.58 Km/h", data.get(find(layer, new Point2D.Double(15, 15), OMText.class)));

        Line2D vector = (Line2D) find(layer, at, OMLine.class).getShape();
        assertEquals(at, vector.getP1());
        LatLonPoint end = proj.inverse(vector.getP2());
        // distance returns an angle, which is scaled by the earth radius into kilometres. Six
        // minutes is a tenth of an hour, so the expected length is 8.95 × 1.852 / 10 ≈ 1.6575 km.
        double km = new LatLonPoint.Double(lat, lon).distance(end) * Proj.EARTH_RADIUS / 1000;
        assertEquals(8.95 * 1.852 / 10, km, 1e-3);
        // Screen y grows downward, so Y1 − Y2 points north. atan2(east, north) is then a bearing
        // clockwise from north in (−180, 180], and 204.51 comes out as −155.49, hence the +360.
        double course = Math.toDegrees(Math.atan2(vector.getX2() - vector.getX1(), vector.getY1() - vector.getY2()));
        assertEquals(204.51, course + 360, 0.05);
    }

    private static OMGraphic find(GPSLayer layer, Point2D at, Class<?> type) {
        return layer.getList().findClosest(at.getX(), at.getY(), 20, type::isInstance);
    }
}

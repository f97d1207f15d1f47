package dk.sybemex.s52.demo;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Properties;

import javax.swing.Timer;

public class GPSLayer extends OMGraphicHandlerLayer {

    private String gpsDataPath = "";

    private float latitude;
    private float longitude;

    private float speed;
    private float course;

    /**
     * Knots to metres per second: 1852 m / 3600 s ≈ 0.5144.
     */
    private static final double KT2MPS = 0.5144444444444445;

    private OMGraphicList graphics = new OMGraphicList();
    private OMRect gpsPosition = new OMRect(0, 0, 0, 0, 10, 10);
    private OMLine speedVector;

    /**
     * The speed vector shows the distance covered in this many minutes at the current speed and
     * course.
     */
    private static final double speedVectorLengthInMinutes = 6;

    private OMText marimatechText = new OMText(10, 20, "DEMOCHART", OMText.JUSTIFY_LEFT);

    private static String GPSDATA = "gpsData";
    private Timer timer;

    public GPSLayer() {
        super();
        marimatechText.setFillPaint(Color.WHITE);
        marimatechText.setTextMatteColor(new Color(182, 235, 219));

        gpsPosition.setFillPaint(Color.pink);
    }

    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);

        gpsDataPath = props.getProperty(prefix + "." + GPSDATA);

        // Redraws every 5 seconds through actionPerformed. Each call to setProperties starts
        // another timer and another reader thread.
        timer = new Timer(5000, this);
        timer.start();

        // Start reader thread
        (new Thread(new Runnable() {
            public void run() {
                try (BufferedReader in = new BufferedReader(new FileReader(gpsDataPath))) {
                    String str;
                    while ((str = in.readLine()) != null) {
                        // Parse gps data and update our member variables
                        // E.g. $GPRMC,124938.41,A,5417.771,N,00909.211,E,8.95,204.51,191208,,,A*6F
                        Thread.sleep(100);
                        // Parsed under the layer's lock, so prepare sees the fields of one sentence.
                        if (str.startsWith("$GPRMC")) synchronized (GPSLayer.this) {
                            String [] fields = str.split(",");
                            // A receiver without a fix leaves the position empty: keep the last one.
                            if (fields[3].equals("")) continue;

                            // 3: Latitude 5417.771, convert to degrees from deg+fraction
                            double lat = Double.parseDouble(fields[3]);
                            // NMEA latitude is ddmm.mmm, e.g. 5417.771 gives 54 + 17.771/60 ≈
                            // 54.2962 degrees.
                            double deg = Math.floor(lat/100);
                            double frac = (lat/100-deg)*100;
                            lat = (deg + frac/60);

                            if (fields[4].equals("S")) {
                                lat = -lat;
                            }
                            latitude = (float)lat;

                            // 5: Longitude
                            double lon = Double.parseDouble(fields[5]);
                            // Longitude is dddmm.mmm, e.g. 00909.211 gives 9 + 9.211/60 ≈ 9.1535
                            // degrees.
                            deg = Math.floor(lon/100);
                            frac = (lon/100-deg)*100;
                            lon = (deg + frac/60);

                            if (fields[6].equals("W")) {
                                lon = -lon;
                            }
                            longitude = (float)lon;
                            // 7: Speed in knots
                            if (!fields[7].equals("")) {
                                speed = (float)(Double.parseDouble(fields[7])*KT2MPS); // Convert to m/s
                            }
                            // 8: Course
                            if (!fields[8].equals("")) {
                                course = (float)Double.parseDouble(fields[8]);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any bad line or I/O error ends the thread, and the position stays at its
                    // last value.
                    ex.printStackTrace();
                }
            }
        })).start();

    }

    /**
     * Rebuilds the whole list on each call from whatever values the reader thread last wrote.
     */
    public synchronized OMGraphicList prepare() {
        gpsPosition.setLocation(latitude, longitude, -5,-5,5, 5);

        LatLonPoint.Float startPos = new LatLonPoint.Float(latitude, longitude);
        // m/s × 3.6 gives km/h, and /60 × 6 gives km in six minutes. For example, 8.95 kt ≈ 4.60
        // m/s ≈ 16.6 km/h gives about 1.66 km, which is then turned into an arc angle.
        float length = (float)Length.KM.toRadians((speed*3.6)/60 * speedVectorLengthInMinutes); // length in radians
        // Course is in degrees from the sentence, but getPoint takes the azimuth in radians.
        LatLonPoint endPos = startPos.getPoint(length, ProjMath.degToRad(course));
        speedVector = new OMLine(startPos.getLatitude(), startPos.getLongitude(), endPos.getLatitude(), endPos.getLongitude(), OMLine.LINETYPE_STRAIGHT);
        speedVector.setLinePaint(Color.DARK_GRAY);

        // Update graphics list
        graphics.clear();
        graphics.add(speedVector);
        graphics.add(gpsPosition);

        marimatechText.setData(String.format("DEMOCHART\n%4.2f Km/h", speed*3.6));
        graphics.add(marimatechText);

        // everything in one big list that's already projected
        graphics.project(getProjection());
        return graphics;
    }

    public void actionPerformed(ActionEvent ae) {
        doPrepare();
    }



}

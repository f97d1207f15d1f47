/*
 * Opens a Swing window that shows one S52Layer on an OpenMap buffered map, with navigation mouse
 * support and a tool panel. Every component is added to one MapHandler. OpenMap's bean-context
 * wiring then lets the pieces find each other: the LayerHandler picks up the layer, the map bean
 * picks up projections and layers, the MouseDelegator picks up the mouse mode and the ToolPanel
 * picks up the tool set. Any exception during setup is printed and the frame stays partly built.
 * main builds and shows the frame on the Swing event thread.
 */
package dk.sybemex.s52.test;

import com.bbn.openmap.BufferedLayerMapBean;
import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.MultipleSoloMapComponentException;
import com.bbn.openmap.event.NavMouseMode2;
import com.bbn.openmap.gui.OMToolSet;
import com.bbn.openmap.gui.ToolPanel;
import com.bbn.openmap.proj.ProjectionFactory;
import com.bbn.openmap.proj.coords.LatLonPoint;

import dk.sybemex.s52.pure.presentation.S52Layer;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ThalesMemPeak extends JFrame {

	public static String message = "Hello, World!";

	public ThalesMemPeak()
			throws MultipleSoloMapComponentException {
		this(new Properties());
	}

	public ThalesMemPeak(Properties props)
			throws MultipleSoloMapComponentException {
		// The frame title is the string passed to JFrame.
		super("S52 Example");

		try {
			S52Layer s52Layer = new S52Layer();
			s52Layer.setName("");

			Properties s57Prop = new Properties();
			s57Prop.put("s52.prettyName", "S52 Layer");
			s57Prop.put("s52.class", "dk.sybemex.s52.pure.presentation.S52Layer");
			s57Prop.put("s52.s57PathLocation", "/opt/s57/US/ENC_ROOT/CATALOG.031");
			s57Prop.put("s52.certLocation", "/opt/s57/");
			// The "s52" prefix makes the layer read the keys above that start with "s52.", here
			// the S-57 catalog path and the certificate directory. A different prefix would leave
			// them unread.
			s52Layer.setProperties("s52", s57Prop);
			// A background layer is drawn into the buffered background image of the
			// BufferedLayerMapBean, so it is not redrawn on every repaint.
			s52Layer.setAddAsBackground(true);
			
			// Init the frame
			getContentPane().setLayout(new BorderLayout());

			// Closing the window ends the whole JVM through quit().
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					quit();
				}
			});

			System.out.println("Creating MapHandler");
			MapHandler mapHandler = new MapHandler();

			System.out.println("Creating MapBean");
			// Adding the map bean lets the OpenMap application manage the
			// map using projection change and pan/zoom events.
			BufferedMapBean map = new BufferedLayerMapBean();
			map.setDoubleBuffered(true);

			mapHandler.add(new LayerHandler());
			mapHandler.add(s52Layer);
			mapHandler.add(ProjectionFactory.loadDefaultProjections());//from OpenMap
			
			//set center
			map.setCenter(new LatLonPoint.Float( 37.8f, -122.4f ));
			// A scale of 1:100,000,000 makes the first view span a very wide area around the
			// centre point.
			map.setScale(100000000f);

			mapHandler.add(map);
            JPanel p = new JPanel(new BorderLayout());
            p.add( map );
            getContentPane().add(p,BorderLayout.CENTER);

            //Add MouseDelegator
            System.out.println("Adding MouseEvent support...");
			// The MouseDelegator sends mouse events from the map to the active mouse mode, which
			// here is NavMouseMode2, added next.
			mapHandler.add(new MouseDelegator());
			//Add MouseEvent support
			mapHandler.add(new NavMouseMode2());

			//Add Tool Panel
			System.out.println("Creating ToolPanel...");
			// The OMToolSet supplies the navigation controls, and the ToolPanel added next finds
			// them through the MapHandler.
			mapHandler.add(new OMToolSet());
			ToolPanel toolPanel = new ToolPanel();
			mapHandler.add(toolPanel);
			getContentPane().add(toolPanel,BorderLayout.NORTH);
			
			System.out.println("Done creating...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exits the JVM with status 0. It is called from the window-closing listener.
	 */
	protected void quit() {
		System.exit(0);
	}

	public static void main(String[] args) {
		// This initializes the Swing classes for proper thread
		// invocation. Preferably, all GUI interaction should be
		// managed by this call.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			// Runs on the event thread because of invokeLater, so the frame is built there and not
			// on the main thread.
			public void run() {
				Properties helloProps = new Properties();

				try {
					ThalesMemPeak hello = new ThalesMemPeak(helloProps);
					hello.setSize(700, 500);
					// pack() resizes the frame to its components' preferred sizes and replaces the
					// 700x500 size set on the line before.
					hello.pack();
					hello.setVisible(true);
				} catch (Exception msmce) {
					msmce.printStackTrace();
				}
			}
		});
	}

}

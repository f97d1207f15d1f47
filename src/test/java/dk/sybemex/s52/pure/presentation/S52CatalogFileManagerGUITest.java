/*
 * Tests the catalog path editor S52CatalogFileManagerGUI by reaching its private fields through
 * reflection and pressing its buttons and popup items directly. OK saves the edited paths under
 * the layer's property prefix, read back through the temporary home. Cancel brings back the paths
 * the layer was set up with, and without a layer neither button writes the file. Layers are built
 * while a timer disposes the licence dialog, so those parts need a display.
 */
package dk.sybemex.s52.pure.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;

public class S52CatalogFileManagerGUITest {
	@Rule
	public TemporaryHome home = new TemporaryHome();

	/**
	 * A real layer set up under prefix "chart" with S-57 catalogs a.031 and b.031. Its licence
	 * check refuses and shows a message dialog, which is closed here; so this needs a display.
	 */
	public static S52Layer newLayer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Every 100 ms on the event thread any JDialog is disposed, so the refusal dialog does not
		// block the constructor; stopping in finally keeps it from closing dialogs of later tests.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
		});
		closer.start();
		try {
			S52Layer layer = new S52Layer();
			Properties p = new Properties();
			p.setProperty("chart.s57PathLocation", "a.031,b.031");
			layer.setProperties("chart", p);
			return layer;
		} finally {
			closer.stop();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The panel that a panel class's main shows in its frame, whose window is then closed. */
	public static <T> T shownByMain(Class<T> type) throws Exception {
		// The cast to Object passes the empty array as main's single argument instead of spreading
		// it as varargs. The matching frame is disposed and its panel returned, or null if no
		// showing frame holds one.
		type.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && type.isInstance(((JFrame) f).getContentPane())) {
				f.dispose();
				return type.cast(((JFrame) f).getContentPane());
			}
		return null;
	}

	@Test
	public void mainShowsThePanelBuiltOnce() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		assertEquals(new S52CatalogFileManagerGUI(null).getComponentCount(),
				shownByMain(S52CatalogFileManagerGUI.class).getComponentCount());
	}

	@Test
	public void addDeleteOkAndCancel() throws Exception {
		S52CatalogFileManagerGUI noLayer = new S52CatalogFileManagerGUI(null);
		S52CatalogFileManagerGUI.CatalogPaths example = field(noLayer, "paths");
		example.getS57paths().add("x.031");
		((JButton) field(noLayer, "okButton")).doClick();
		((JButton) field(noLayer, "cancelButton")).doClick();
		// OK and Cancel without a layer leave the edited list as it is and write no properties
		// file.
		assertEquals(Arrays.asList("/xxx/yyy.031", "x.031"), example.getS57paths());
		assertFalse(new File(home.getRoot(), "openmap.properties").exists());

		S52Layer layer = newLayer();
		S52CatalogFileManagerGUI gui = new S52CatalogFileManagerGUI(layer);
		S52CatalogFileManagerGUI.CatalogPaths paths = field(gui, "paths");
		paths.getS63paths().add("c.031"); // what Add does with the chosen file
		((JList) field(gui, "s57List")).setSelectedIndex(0);
		((JMenuItem) ((JPopupMenu) field(gui, "s57ListPopup")).getComponent(0)).doClick();
		// Selecting index 0 and clicking the first item of the S-57 popup removed a.031.
		assertEquals(Arrays.asList("b.031"), paths.getS57paths());

		((JButton) field(gui, "okButton")).doClick();
		Properties p = home.saved();
		assertEquals("b.031", p.getProperty("chart.s57PathLocation"));
		assertEquals("c.031", p.getProperty("chart.s63PathLocation"));

		((JButton) field(gui, "cancelButton")).doClick();
		assertEquals(Arrays.asList("a.031", "b.031"), paths.getS57paths());
		assertEquals(0, paths.getS63paths().size());
	}
}

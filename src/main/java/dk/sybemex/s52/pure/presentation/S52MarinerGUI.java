/*
 * Builds a Swing form for editing the display settings held in the shared S52MarinerParam
 * instance: color table, simple point symbols, plain areas, four depth values and two shading
 * switches. Every control is bound to a buffered model of one presentation model, so edits stay
 * pending until the shared trigger commits or flushes them. OK commits, redraws the optional layer
 * and saves the settings. Cancel discards pending edits. The factory button discards them, resets
 * the instance, saves and redraws.
 */
package dk.sybemex.s52.pure.presentation;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.adapter.SpinnerAdapterFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ConverterFactory;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import dk.sybemex.s52.presentation.ColorTable;
import dk.sybemex.s52.presentation.S52MarinerParam;
import dk.sybemex.s52.presentation.S52PresentationLibrary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class S52MarinerGUI extends JPanel {
	private final S52PresentationLibrary pLib;
	private JComboBox colorComboBox;
	private JCheckBox useSimplePointSymbols;
	private JCheckBox usePlainAreas;
	private JSpinner safetyDepthSpinner;
	private JSpinner deepContourSpinner;
	private JSpinner safetyContourSpinner;
	private JSpinner shallowContourSpinner;
	private JCheckBox useTwoShadesCheckbox;
	private JCheckBox useShallowPatternCheckbox;
	private JButton okButton;
	private JButton cancelButton;
	private JButton restoreFactorySettings;
	private final S52Layer s52Layer;

	/**
     * Creates the mariner settings panel.
     * @param pressLib to retrieve color tables
     * @param layer the layer to redraw after changes, may be null
     */
    public S52MarinerGUI(S52PresentationLibrary pressLib, S52Layer layer) {
        // Both fields are set before buildPanel, since initComponents reads the library's color
        // tables and the button handlers use the layer.
        pLib = pressLib;
        this.s52Layer = layer;
        buildPanel();
    }    
    
    private void initComponents() {
    	// The trigger is shared by the presentation model and all the buttons: commit writes every
    	// buffered value to the instance, and flush drops them.
    	Trigger trigger = new Trigger();
    	// create components needed to modify the S52MarinerParam (frame) 
	    S52MarinerParam.getInstance().setPresentationLibrary(pLib);
	    // The model works on the single shared instance, which has just been given the library, so
	    // committed values are visible to every caller of getInstance.
	    PresentationModel<S52MarinerParam> s52MarinerParamBeanAdapter = new PresentationModel<S52MarinerParam>(
	    		S52MarinerParam.getInstance(), trigger);
	    
	    this.colorComboBox = new JComboBox();
	    List<ColorTable> colorTables = pLib.getColorTables();
		ValueModel colorTableSelection = s52MarinerParamBeanAdapter.getBufferedModel("colorTable");
		// Choices come from the library's color tables. The combo's selection is the buffered
		// colorTable value, so picking a table changes nothing until OK.
		colorComboBox.setModel(new ComboBoxAdapter(colorTables, colorTableSelection));
	    
		this.useSimplePointSymbols = BasicComponentFactory.createCheckBox(
				s52MarinerParamBeanAdapter.getBufferedModel("useSimplePointSymbols"), "");
		
		this.usePlainAreas = BasicComponentFactory.createCheckBox(
				s52MarinerParamBeanAdapter.getBufferedModel("usePlainAreas"), "");
		
		ValueModel safetyDepthModel = s52MarinerParamBeanAdapter
				.getBufferedModel("s52_MAR_SAFETY_DEPTH");
		// The double-valued depth is shown as whole numbers from 0 to 100 in steps of 1 through a
		// converter with multiplier 1. The current value is passed as the spinner's default.
		this.safetyDepthSpinner = new JSpinner(SpinnerAdapterFactory
				.createNumberAdapter(ConverterFactory
						.createDoubleToIntegerConverter(safetyDepthModel, 1),
						S52MarinerParam.getInstance()
								.getS52_MAR_SAFETY_DEPTH(), 0, 100, 1));
		ValueModel deepContourModel = s52MarinerParamBeanAdapter
				.getBufferedModel("s52_MAR_DEEP_CONTOUR");
		// Same setup as the safety depth, here and for the safety and shallow contours below, each
		// with range 0 to 100.
		this.deepContourSpinner = new JSpinner(
				SpinnerAdapterFactory.createNumberAdapter(ConverterFactory
						.createDoubleToIntegerConverter(deepContourModel, 1),
						S52MarinerParam.getInstance()
								.getS52_MAR_DEEP_CONTOUR(), 0, 100, 1));
		ValueModel safetyContourModel = s52MarinerParamBeanAdapter
				.getBufferedModel("s52_MAR_SAFETY_CONTOUR");
		this.safetyContourSpinner = new JSpinner(
				SpinnerAdapterFactory.createNumberAdapter(ConverterFactory
						.createDoubleToIntegerConverter(safetyContourModel, 1),
						S52MarinerParam.getInstance()
								.getS52_MAR_SAFETY_CONTOUR(), 0, 100, 1));
		ValueModel shallowContourModel = s52MarinerParamBeanAdapter
				.getBufferedModel("s52_MAR_SHALLOW_CONTOUR");
		this.shallowContourSpinner = new JSpinner(
				SpinnerAdapterFactory.createNumberAdapter(ConverterFactory
						.createDoubleToIntegerConverter(shallowContourModel, 1),
						S52MarinerParam.getInstance()
								.getS52_MAR_SHALLOW_CONTOUR(), 0, 100, 1));
		
		
		this.useTwoShadesCheckbox = BasicComponentFactory.createCheckBox(
				s52MarinerParamBeanAdapter.getBufferedModel("s52_MAR_TWO_SHADES"), "");
		this.useShallowPatternCheckbox = BasicComponentFactory.createCheckBox(
				s52MarinerParamBeanAdapter.getBufferedModel("s52_MAR_SHALLOW_PATTERN"), "");
	    
	    // The ok button triggers a commit to the MarinerParam class, which
	    // notifies any listeners that changes have occurred.
	    
	    this.okButton = new JButton(Messages.getString("S52MarinerGUI.ok")); //$NON-NLS-1$
	    this.okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			        // Commit comes first, so the instance holds the new values before the layer
			        // empties its cell cache and prepares again, and before saveProperties writes
			        // them.
			        trigger.triggerCommit();			        									
					if (S52MarinerGUI.this.s52Layer != null) {
						S52MarinerGUI.this.s52Layer.emptyCellCache();
						S52MarinerGUI.this.s52Layer.doPrepare();
					}
					
					// Settings are saved even without a layer, so the standalone main also
					// persists changes.
					S52MarinerParam.getInstance().saveProperties();
				}
			});
	    
	    this.restoreFactorySettings = new JButton(Messages.getString("S52MarinerGUI.restoreFactorySetting")); //$NON-NLS-1$
	    this.restoreFactorySettings.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			    // Pending edits are flushed before the reset so that a later commit cannot write
			    // the old edits over the factory values.
			    trigger.triggerFlush();
			    
				S52MarinerGUI.restoreFactorySettings();
				
				S52MarinerParam.getInstance().saveProperties();

				if (S52MarinerGUI.this.s52Layer != null) {
					S52MarinerGUI.this.s52Layer.emptyCellCache();
					S52MarinerGUI.this.s52Layer.doPrepare();
				}
			}
			
		});
	    
	    // The button starts disabled; the connector then keeps enabled equal to the model's
	    // buffering state, which is true while any buffered model holds an uncommitted change.
	    this.okButton.setEnabled(false);
	    PropertyConnector.connect(
	    		s52MarinerParamBeanAdapter, "buffering", 
	    		okButton, "enabled");
	    
	    // The cancel button discards any buffered changes.
	    
	    this.cancelButton = new JButton(Messages.getString("S52MarinerGUI.cancel")); //$NON-NLS-1$
	    this.cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			    // Flush only: nothing is saved and the layer is not redrawn.
			    trigger.triggerFlush();
			}
			
		});
	}    	
    
    /**
     * Static, so it can reset the shared instance without a panel. It neither saves nor redraws;
     * the button handler does that afterwards.
     */
    public static void restoreFactorySettings() {
    	S52MarinerParam.getInstance().restoreFactorySettings();
    }
    
	/**
	 * Fills a two-column form of label and control in the order the fields are appended, then adds
	 * a growing glue row that pushes the button bar to the bottom.
	 */
	private JPanel buildPanel() {

	    initComponents();
	    
		// Lay out the panel.
	    final FormLayout layout = new FormLayout(
	            "pref,3dlu,fill:pref:grow", // columns //$NON-NLS-1$
	            "");  //$NON-NLS-1$
	    
	    final DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
	    builder.setDefaultDialogBorder();
	    
	    builder.append(Messages.getString("S52MarinerGUI.colors"), colorComboBox);

	    builder.append(Messages.getString("S52MarinerGUI.simplePoints"),
				useSimplePointSymbols);

		builder.append(Messages.getString("S52MarinerGUI.plainAreas"),
				usePlainAreas);

	    builder.append(Messages.getString("S52MarinerGUI.safetyDepth"),
				safetyDepthSpinner);

	    builder.append(Messages.getString("S52MarinerGUI.deepContour"),
				deepContourSpinner);

	    builder.append(Messages.getString("S52MarinerGUI.safetyContour"),
				safetyContourSpinner);

	    builder.append(Messages.getString("S52MarinerGUI.shallowContour"),
				shallowContourSpinner);

	    builder.append(Messages.getString("S52MarinerGUI.useTwoShades"),
				useTwoShadesCheckbox);

	    builder.append(Messages.getString("S52MarinerGUI.shallowPattern"),
				useShallowPatternCheckbox);
	    
	    builder.append(
	    		this.restoreFactorySettings
			);
	    
	    builder.appendRow(new RowSpec("top:pref:grow")); //$NON-NLS-1$
	    builder.append(Box.createGlue());
	    builder.nextLine();
	    builder.appendSeparator();
	    // The OK/Cancel bar spans 3 columns, the whole form width.
	    builder.append(ButtonBarFactory.buildOKCancelBar(this.okButton, this.cancelButton), 3);
	    return this;
	}

	
	/**
	 * Runs the form without a layer, using a fixed library file. Settings from openmap.properties
	 * in the user's home directory are applied if that file exists, and read failures are only
	 * printed.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		S52PresentationLibrary pLib = new S52PresentationLibrary("/data/Pslb03_3.dai"); //$NON-NLS-1$
		S52MarinerGUI gui = new S52MarinerGUI(pLib, null);
		Properties prop = new Properties();
		try {
		    String separator = System.getProperty("file.separator");
		    String homeDir = System.getProperty("user.home");
		    File propFile = new File(homeDir + separator + "openmap.properties");

		    // Read the property file for custom settings, if it exists.
		    if (propFile.exists()) {
		        // try-with-resources closes the stream even when loading fails.
		        try (FileInputStream fis = new FileInputStream(propFile)) {
		            prop.load(fis);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		    }
		    // Runs even when the file is missing, in which case it passes an empty Properties
		    // object.
		    S52MarinerParam.getInstance().setProperties(prop);
		} catch (Exception e) {
			e.printStackTrace();
		}
		frame.setContentPane(gui);
		
		
		frame.pack();
		frame.setVisible(true);
	}
	
}

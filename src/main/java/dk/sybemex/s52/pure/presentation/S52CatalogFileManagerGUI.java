/*
 * Builds a Swing panel for editing two lists of catalog file paths, S57 and S63, that belong to an
 * S52Layer. The layer's comma-separated start paths are split into a CatalogPaths bean. Its two
 * list models are bound both to the JLists and to right-click popups, so adding or deleting
 * through a popup shows up in the list at once. OK copies both lists into the layer, empties its
 * cell cache and asks it to prepare again; Cancel refills the lists from the layer's start paths.
 * Without a layer the panel shows a sample path, and neither button touches any layer.
 */
package dk.sybemex.s52.pure.presentation;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class S52CatalogFileManagerGUI extends JPanel {
	private JList s57List;
	private JList s63List;
	private final S52Layer s52Layer;
	private JButton okButton;
	private JButton cancelButton;
	private JPopupMenu s57ListPopup;
	/**
	 * Shared model: its two list models are the same objects shown in the JLists, edited by the
	 * popups and read by the OK button.
	 */
	private CatalogPaths paths;
	private static final Logger log = Logger.getLogger(S52CatalogFileManagerGUI.class.getName());
	private CatalogPathsPresentationModel catalogPathBeanAdapter;
	private CatalogFileListPopup s63ListPopup;
	
	/**
     * Creates the catalog file manager panel for the given layer.
     * @param layer the layer whose catalog paths are edited, may be null
     */
    public S52CatalogFileManagerGUI(S52Layer layer) {
        // The layer must be set before buildPanel runs, because initComponents reads its start
        // paths.
        this.s52Layer = layer;
        buildPanel();
    }
    
    private void initComponents() {
    	// One trigger is shared by the presentation model and the OK button. Committing it pushes
    	// any buffered values into the bean.
    	Trigger trigger = new Trigger();
    	// create components needed to modify the S57/S63 catalog paths
    	if (this.s52Layer == null) {
			// example or undefined setting
			this.paths = new CatalogPaths(new String[] {"/xxx/yyy.031" }, null);
		} else { 
			// A start path is one comma-separated string. For example "a.031,b.031" becomes two
			// entries, while a null string leaves that list empty.
			String[] s57StartPaths = (s52Layer.s57startPath == null) ? null : s52Layer.s57startPath.split(",");
			String[] s63StartPaths = (s52Layer.s63startPath == null) ? null : s52Layer.s63startPath.split(",");
	        this.paths = new CatalogPaths(s57StartPaths, s63StartPaths);
		}  
	    
	    this.catalogPathBeanAdapter = new CatalogPathsPresentationModel(
	    		this.paths, trigger);
	    
	    // The list shows the bean's S57 list model and writes its selection to the bean's s57path
	    // property.
	    this.s57List = BasicComponentFactory.createList(catalogPathBeanAdapter.getS57PathSelectionInList());
	    
	    s63List = BasicComponentFactory.createList(catalogPathBeanAdapter.getS63PathSelectionInList());
	   
	    // The popup gets the same list model the JList shows, so deleting or adding through it
	    // updates the visible list directly.
	    this.s57ListPopup = new CatalogFileListPopup(this.paths.s57paths,this.s57List);
	    this.s57List.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent me) {
				// Only the right button opens the popup, placed at the click position within the
				// list.
				if (SwingUtilities.isRightMouseButton(me)) {
					s57ListPopup.show(s57List, me.getX(), me.getY());
				}
			}
	    	
	    });
	    
	    this.s63ListPopup = new CatalogFileListPopup(this.paths.s63paths,this.s63List);
	    this.s63List.addMouseListener(new MouseAdapter() {
	    	
			@Override
			public void mouseClicked(MouseEvent me) {
				if (SwingUtilities.isRightMouseButton(me)) {
					s63ListPopup.show(s63List, me.getX(), me.getY());
				}
			}
	    	
	    });
	    
	    // The ok button commits the edited paths and hands them to the layer,
	    // which is then redrawn.
	    
	    this.okButton = new JButton(Messages.getString("S52CatalogFileManagerGUI.ok")); //$NON-NLS-1$
	    this.okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			        // Commit runs first so that buffered edits reach the bean before its lists are
			        // read.
			        trigger.triggerCommit();			        									
					if (S52CatalogFileManagerGUI.this.s52Layer != null) {
						// The cache is emptied before the new paths are handed over and doPrepare
						// is called, so the following prepare starts without previously cached
						// cells.
						S52CatalogFileManagerGUI.this.s52Layer.emptyCellCache();
						// toArray builds new arrays from the current list contents. Later edits in
						// the panel therefore do not reach the layer until OK is pressed again.
						S52CatalogFileManagerGUI.this.s52Layer.setCatalogPaths(
								S52CatalogFileManagerGUI.this.paths.s57paths.toArray(new String[0]),
								S52CatalogFileManagerGUI.this.paths.s63paths.toArray(new String[0])
						);

						S52CatalogFileManagerGUI.this.s52Layer.doPrepare();
					}
				}
			});
	    
	    // The cancel button restores the paths from the layer's start paths.
	    
	    this.cancelButton = new JButton(Messages.getString("S52CatalogFileManagerGUI.cancel")); //$NON-NLS-1$
	    this.cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (S52CatalogFileManagerGUI.this.s52Layer == null) {
					return;
				}
				// Uses the same parsing as initComponents, so Cancel returns the lists to what the
				// layer's current start paths describe.
				String[] s57StartPaths = (S52CatalogFileManagerGUI.this.s52Layer.s57startPath == null) ? null : S52CatalogFileManagerGUI.this.s52Layer.s57startPath.split(",");
				String[] s63StartPaths = (S52CatalogFileManagerGUI.this.s52Layer.s63startPath == null) ? null : S52CatalogFileManagerGUI.this.s52Layer.s63startPath.split(",");
				
			    // The existing list models are cleared and refilled rather than replaced by a new
			    // CatalogPaths, which keeps the JLists and popups bound to them.
			    S52CatalogFileManagerGUI.this.paths.s57paths.clear();
			    if (s57StartPaths != null) {
			    	S52CatalogFileManagerGUI.this.paths.s57paths.addAll(Arrays.asList(s57StartPaths));
			    }
				
			    S52CatalogFileManagerGUI.this.paths.s63paths.clear();
			    if (s63StartPaths != null) {
			    	S52CatalogFileManagerGUI.this.paths.s63paths.addAll(Arrays.asList(s63StartPaths));
			    }

			}
			
		});
	}    	
    
    
	/**
	 * Returns this panel itself after filling it; it does not create a new component.
	 */
	private JPanel buildPanel() {

	    initComponents();
	    
		// Lay out the panel.
	    final FormLayout layout = new FormLayout(
	            "3dlu,pref,3dlu,fill:pref:grow", // columns //$NON-NLS-1$
	            "");  //$NON-NLS-1$
	    
	    final DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
	    builder.setLeadingColumnOffset(1);
	    builder.setDefaultDialogBorder();
	    
	    builder.appendSeparator(Messages.getString("S52CatalogFileManagerGUI.s57catalog")); //$NON-NLS-1$
	    builder.append("", new JScrollPane(this.s57List)); //$NON-NLS-1$
	    
	    builder.appendSeparator(Messages.getString("S52CatalogFileManagerGUI.s63catalog")); //$NON-NLS-1$
	    builder.append("", new JScrollPane(this.s63List)); //$NON-NLS-1$
	    
	    // A growing row holding glue pushes the separator and button bar to the bottom when the
	    // panel is taller than needed.
	    builder.appendRow(new RowSpec("top:pref:grow")); //$NON-NLS-1$
	    builder.append(Box.createGlue());
	    builder.nextLine();
	    builder.appendSeparator();
	    // The button bar spans 3 columns, from the label column to the growing column.
	    builder.append(ButtonBarFactory.buildOKCancelBar(this.okButton, this.cancelButton), 3);
	    
	    return this;
	 
	}
	
	/**
	 * Runs the panel alone without a layer, so it shows the sample path and OK and Cancel affect
	 * no layer.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		S52CatalogFileManagerGUI gui = new S52CatalogFileManagerGUI(null);
		frame.setContentPane(gui);
		
		
		frame.pack();
		frame.setVisible(true);
	}
	
    /**
     * Bean behind the panel: two editable path lists, plus the currently selected path of each,
     * which the selection adapters read and write.
     */
    public static final class CatalogPaths extends Model {

		ArrayListModel<String> s57paths;
		ArrayListModel<String> s63paths;
		private String s57Path;
		private String s63Path;
		
		/**
		 * A null array gives an empty list model instead of failing.
		 */
		public CatalogPaths(String[] s57, String[] s63) {
			super();
			
			this.s57paths = new ArrayListModel<String>(
					(s57 == null) ? new ArrayList<String>() : Arrays.asList(s57)
			);
			
			this.s63paths = new ArrayListModel<String>(
					(s63 == null) ? new ArrayList<String>() : Arrays.asList(s63)
			);
		}

		
		

		
		public ArrayListModel<String> getS57paths() {
			return s57paths;
		}




		public ArrayListModel<String> getS63paths() {
			return s63paths;
		}




		/**
		 * A plain setter that fires no property change event; the selection binding reaches it
		 * through the bean property name s57path.
		 */
		public void setS57path(String s57Path) {
			this.s57Path = s57Path;
		}




		public String getS57path() {
			return s57Path;
		}




		public void setS63path(String s63Path) {
			this.s63Path = s63Path;
		}




		public String getS63path() {
			return s63Path;
		}




		/**
		 * Appends to the S57 list model, which notifies any bound list. It then fires an
		 * s57Filepath change with old value true and new value false; because the two values
		 * differ, the event is always delivered.
		 */
		public void addS57Filepath(String p) {
			this.s57paths.add(p);
			log.error("adding " + p);
			firePropertyChange("s57Filepath", true, false);
		}

		
	}

    /**
     * Adds two selection-in-list models to the bean's presentation model, each pairing a path list
     * with the model of the matching selection property.
     */
    private static final class CatalogPathsPresentationModel
            extends PresentationModel<CatalogPaths> {

        private final SelectionInList<String> selectionInList;
        private final SelectionInList<String> s63SelectionInList;
        
        CatalogPathsPresentationModel(CatalogPaths p, Trigger t) {
            super(p, t);
            // The ValueHolder wraps the list model itself. The selection goes through getModel,
            // which is not buffered, so picking a row sets s57path on the bean at once,
            // independent of the trigger.
            selectionInList = new SelectionInList<String>(
                new ValueHolder(p.getS57paths(), true), 
                getModel("s57path"));
            s63SelectionInList = new SelectionInList<String>(
    			new ValueHolder(p.getS63paths(), true), 
    			getModel("s63path"));
        }


        public SelectionInList<String> getS63PathSelectionInList() {
			return s63SelectionInList;
		}

        
		public SelectionInList<String> getS57PathSelectionInList() {
                return selectionInList;
        }
        
    }

	/**
	 * Adds the chosen file's absolute path to the given list.
	 */
	private class ChooseCatalogFileAction extends AbstractAction {

		ArrayListModel<String> list;
		
		ChooseCatalogFileAction(ArrayListModel<String> l) {
			super(Messages.getString("S52CatalogFileManagerGUI.add")); //$NON-NLS-1$
			list = l;
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_A);
		}

		/**
		 * Opens a chooser whose added filter shows directories and files ending in .031. An
		 * approved file's absolute path is appended to the target list; cancel or any other result
		 * adds nothing.
		 */
		public void actionPerformed(ActionEvent e) {
        	JFileChooser fileChooser = new JFileChooser();

        	fileChooser.addChoosableFileFilter(new FileFilter() {

        		@Override
        		public boolean accept(File f) {
        			if (f.isDirectory()) {
        				return true;
        			}
        		    
        		    return f.getAbsolutePath().endsWith(".031");
        		}

        		public String getDescription() {
        			
        			return Messages.getString("S52CatalogFileManagerGUI.tooltip"); //$NON-NLS-1$
        		}
        		
        	});
        	
        	// A null parent means the dialog is not positioned relative to this panel.
        	int result = fileChooser.showOpenDialog(null);

        	switch (result) {
        	case JFileChooser.APPROVE_OPTION:
        		String fName = fileChooser.getSelectedFile().getAbsolutePath();
        		list.add(fName);
        		break;
        	case JFileChooser.CANCEL_OPTION:
        		return;
        	}
		}
		
	}
	
	
	/**
	 * Right-click menu for one path list: Delete removes the selected row by index from the list
	 * model, and the add item appends a chosen file.
	 */
	private final class CatalogFileListPopup extends JPopupMenu {
		private final ArrayListModel<String> list;
		private final JList jList;
		
		CatalogFileListPopup(ArrayListModel<String> l, JList jL) {
			list = l;
			jList = jL;
			
			this.add(new JMenuItem(
					new AbstractAction() {
						{
							this.putValue(AbstractAction.NAME, Messages.getString("S52CatalogFileManagerGUI.delete")); //$NON-NLS-1$
							this.putValue(AbstractAction.MNEMONIC_KEY,KeyEvent.VK_D);
						}
						public void actionPerformed(ActionEvent e) {
							int index = jList.getSelectedIndex();
							// With no selection getSelectedIndex returns -1, so nothing is
							// removed.
							if (index >= 0) {
								list.remove(index);
							}
							
						}
						
					}));
			
			this.add(new JMenuItem(new ChooseCatalogFileAction(list)));
		}
	}
}

package dk.sybemex.s52.presentation;

import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.adapter.SpinnerAdapterFactory;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.BufferedValueModel;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import dk.sybemex.s52.pure.presentation.S52CatalogFileManagerGUI;
import dk.sybemex.s52.pure.presentation.S52Layer;
import dk.sybemex.s52.pure.presentation.S52MarinerGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * The layer's GUI: a tab with the viewing groups (mode and scale level of each, edited through
 * buffered models, so nothing reaches the groups until OK commits), the mariner settings tab when
 * there is a presentation library and the catalog file tab when there is a layer.
 */
public class S52ConfigGUI extends JPanel {
	private static final Logger log = Logger.getLogger(S52ConfigGUI.class.getName());
	private final S52Layer s52Layer;
	private final Trigger trigger = new Trigger();
	private final List<GroupValue> values = new ArrayList<GroupValue>();
	private final StringBuilder refused = new StringBuilder();
	private final JLabel status = new JLabel(" ");
	private JButton okButton;
	private JButton cancelButton;
	private JButton restoreFactorySettings;

	/**
	 * @param groups the display groups
	 * @param textGroups the text groups
	 * @param areaGroups the scale level groups, may be null
	 * @param pLib the presentation library, null when the layer has none (no mariner tab)
	 * @param layer the layer that keeps the settings and is redrawn, may be null (no catalog tab)
	 */
	public S52ConfigGUI(S52ViewingGroup[] groups, S52ViewingGroup[] textGroups,
			S52ViewingGroup[] areaGroups, S52PresentationLibrary pLib, S52Layer layer) {
		super(new BorderLayout());
		this.s52Layer = layer;
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(Messages.getString("S52ConfigGUI.viewingGroups"), //$NON-NLS-1$
				buildViewingGroupPanel(groups, textGroups, areaGroups));
		if (pLib != null)
			tabs.addTab(Messages.getString("S52ConfigGUI.mariner"), new S52MarinerGUI(pLib, layer)); //$NON-NLS-1$
		if (layer != null)
			tabs.addTab(Messages.getString("S52ConfigGUI.catalogs"), new S52CatalogFileManagerGUI(layer)); //$NON-NLS-1$
		add(tabs);
	}

	private JPanel buildViewingGroupPanel(S52ViewingGroup[] groups, S52ViewingGroup[] textGroups,
			S52ViewingGroup[] areaGroups) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"fill:pref:grow,3dlu,pref,3dlu,pref", "")); //$NON-NLS-1$ //$NON-NLS-2$
		builder.setDefaultDialogBorder();
		appendGroups(builder, "S52ConfigGUI.groups", groups); //$NON-NLS-1$
		appendGroups(builder, "S52ConfigGUI.textGroups", textGroups); //$NON-NLS-1$
		appendGroups(builder, "S52ConfigGUI.areaGroups", areaGroups); //$NON-NLS-1$
		JScrollPane scroll = new JScrollPane(builder.getPanel());
		scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width + 20, 400));

		okButton = new JButton(Messages.getString("S52ConfigGUI.ok")); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setLevel ignores an area level that breaks the order; GroupValue notes it, and
				// the fields then show what the groups really hold.
				refused.setLength(0);
				trigger.triggerCommit();
				refresh();
				status.setText(refused.length() == 0 ? " " //$NON-NLS-1$
						: Messages.getString("S52ConfigGUI.refused") + refused); //$NON-NLS-1$
				save();
			}
		});
		cancelButton = new JButton(Messages.getString("S52ConfigGUI.cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				trigger.triggerFlush();
				status.setText(" "); //$NON-NLS-1$
			}
		});
		restoreFactorySettings = new JButton(Messages.getString("S52ConfigGUI.restoreFactorySetting")); //$NON-NLS-1$
		restoreFactorySettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				trigger.triggerFlush();
				S52ViewingGroup.restoreFactorySettings();
				refresh();
				status.setText(" "); //$NON-NLS-1$
				save();
			}
		});

		DefaultFormBuilder outer = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "")); //$NON-NLS-1$ //$NON-NLS-2$
		outer.setDefaultDialogBorder();
		outer.append(scroll);
		outer.append(ButtonBarFactory.buildLeftAlignedBar(restoreFactorySettings));
		outer.append(status);
		outer.appendSeparator();
		outer.append(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton));
		return outer.getPanel();
	}

	/**
	 * A titled section with one row per group: name, mode and scale level.
	 */
	private void appendGroups(DefaultFormBuilder builder, String titleKey, S52ViewingGroup[] grps) {
		if (grps == null)
			return;
		builder.appendSeparator(Messages.getString(titleKey));
		builder.append(Messages.getString("S52ConfigGUI.name"), //$NON-NLS-1$
				new JLabel(Messages.getString("S52ConfigGUI.mode")), //$NON-NLS-1$
				new JLabel(Messages.getString("S52ConfigGUI.level"))); //$NON-NLS-1$
		List<String> modes = new ArrayList<String>();
		for (S52ViewingGroup.MODE m : S52ViewingGroup.MODE.values())
			modes.add(m.printable);
		for (S52ViewingGroup g : grps) {
			JComboBox mode = new JComboBox(new ComboBoxAdapter<String>(modes, buffered(g, true)));
			JSpinner level = new JSpinner(SpinnerAdapterFactory.createNumberAdapter(
					buffered(g, false), g.level().intValue(), 0, Integer.MAX_VALUE, 1000));
			mode.setName("mode" + g.getId()); //$NON-NLS-1$
			level.setName("level" + g.getId()); //$NON-NLS-1$
			builder.append(g.getName(), mode, level);
		}
	}

	private BufferedValueModel buffered(S52ViewingGroup g, boolean mode) {
		GroupValue v = new GroupValue(g, mode);
		values.add(v);
		return new BufferedValueModel(v, trigger);
	}

	/** Lets the fields show the groups' values after they changed outside the buffers. */
	private void refresh() {
		for (GroupValue v : values)
			v.fireValueChange(null, v.getValue());
	}

	/** Keeps the settings in the layer's properties and redraws it; without a layer nothing. */
	private void save() {
		if (s52Layer != null) {
			s52Layer.saveViewGrpSettings(S52ViewingGroup.viewGrpSettingsAsString());
			s52Layer.doPrepare();
		}
	}

	/**
	 * A group's mode (its printable text) or scale level as a value model.
	 */
	private final class GroupValue extends AbstractValueModel {
		private final S52ViewingGroup group;
		private final boolean mode;

		GroupValue(S52ViewingGroup g, boolean m) {
			group = g;
			mode = m;
		}

		public Object getValue() {
			return mode ? group.mode() : group.level();
		}

		public void setValue(Object v) {
			if (mode) {
				group.setMode((String) v);
				return;
			}
			group.setLevel((Integer) v);
			if (!v.equals(group.level())) {
				log.warn("refused level " + v + " for " + group.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				refused.append(' ').append(group.getName()).append(" (").append(v).append(')'); //$NON-NLS-1$
			}
		}
	}
}

// Stand-in for OpenMap's ToolPanel: only the members this project calls, written from its callers.
package com.bbn.openmap.gui;

import javax.swing.JToolBar;

/** The tool bar above the map; empty here. */
public class ToolPanel extends JToolBar {
}

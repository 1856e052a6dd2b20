package com.gallarel.framework.common.embellish;

import javax.swing.JPanel;

/**
 * The tool bar of the main view.
 */
@SuppressWarnings("serial")
public class ToolbarPanel extends JPanel {
}

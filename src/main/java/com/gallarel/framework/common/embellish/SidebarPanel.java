package com.gallarel.framework.common.embellish;

import javax.swing.JPanel;

/**
 * The side bar of the main view.
 */
@SuppressWarnings("serial")
public class SidebarPanel extends JPanel {
}

package com.gallarel.framework.common.embellish;

import javax.swing.JPanel;

/**
 * The page editor of the main view.
 */
@SuppressWarnings("serial")
public class EditorPanel extends JPanel {
}

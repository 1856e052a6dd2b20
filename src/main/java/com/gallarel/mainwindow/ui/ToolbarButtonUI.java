package com.gallarel.mainwindow.ui;

import com.bric.plaf.BevelButtonUI;

/**
 * The look of the main window's toolbar buttons: shaded bevelled buttons that join their
 * neighbours in a ButtonCluster into one bar.
 */
public class ToolbarButtonUI extends BevelButtonUI {
}

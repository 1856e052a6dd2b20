package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.AdjustLayerAction;

/**
 * The order menu and button of the main window.
 */
@SuppressWarnings("serial")
public class OrderAction extends AdjustLayerAction {
}

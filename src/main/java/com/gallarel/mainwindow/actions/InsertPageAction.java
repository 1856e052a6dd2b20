package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.NewPageAction;

/**
 * The insert page item and button of the main window.
 */
@SuppressWarnings("serial")
public class InsertPageAction extends NewPageAction {
}

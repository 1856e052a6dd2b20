package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.HelpAction;

/**
 * The help contents item and button of the main window.
 */
@SuppressWarnings("serial")
public class HelpContentsAction extends HelpAction {
}

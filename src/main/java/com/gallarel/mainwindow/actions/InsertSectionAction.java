package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.NewSectionAction;

/**
 * The insert section item and button of the main window.
 */
@SuppressWarnings("serial")
public class InsertSectionAction extends NewSectionAction {
}

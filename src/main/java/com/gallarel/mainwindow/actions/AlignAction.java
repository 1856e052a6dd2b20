package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.AlignObjectsAction;

/**
 * The align item of the main window's order menu.
 */
@SuppressWarnings("serial")
public class AlignAction extends AlignObjectsAction {
}

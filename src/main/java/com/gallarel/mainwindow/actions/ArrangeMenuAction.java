package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.AlignObjectsAction;

import javax.swing.JPopupMenu;

/**
 * The arrange submenu and button of the main window: the align and distribute choices.
 */
@SuppressWarnings("serial")
public class ArrangeMenuAction extends AlignObjectsAction {

    public void populate(JPopupMenu menu) {
        addPopupItems(menu);
    }
}

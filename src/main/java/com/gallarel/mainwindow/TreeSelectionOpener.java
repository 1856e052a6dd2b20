/*
 * Turns a tree selection into an "Open" action on the category panel, with the tree as its source,
 * but only when the selection maps to a file; a null file does nothing.
 */
package com.gallarel.mainwindow;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

final class TreeSelectionOpener implements TreeSelectionListener {
    private CategoryPanel panel;
    
    TreeSelectionOpener(CategoryPanel p) {
        panel = p;
    }
    
    public final void valueChanged(TreeSelectionEvent ev) {
        File file = panel.getSelectedFile();
        if (file != null) {
            panel.onAction(new ActionEvent(panel.tree, ActionEvent.ACTION_PERFORMED, "Open"));
        }
    }
}

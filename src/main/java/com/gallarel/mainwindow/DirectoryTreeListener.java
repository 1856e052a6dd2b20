package com.gallarel.mainwindow;

import com.jidesoft.plaf.basic.LazyMutableTreeNode;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The {@link DirectoryTreeListener} is a tree selection event handler for the directory tree
 * that opens the selected folder in the file chooser.
 *
 */
final class DirectoryTreeListener implements TreeSelectionListener{

    private JTree tree;
    private FolderChooserThread owner;
    
    DirectoryTreeListener(FolderChooserThread p_owner, JTree p_tree) {
        owner = p_owner;
        tree = p_tree;
    }
    /**
     * Runs on every selection change. A cleared selection gives a null path and is ignored.
     */
    public final void valueChanged(TreeSelectionEvent p_event) {
        TreePath path = tree.getSelectionPath();
        if (path != null) {
            LazyMutableTreeNode ftreenode = (LazyMutableTreeNode)path.getLastPathComponent();
            // The node's string form is used directly as the directory path.
            File file = new File(ftreenode.toString());
            owner.panel.fileChooser.setCurrentDirectory(file);
            // 1001 equals ActionEvent.ACTION_PERFORMED. This "Open" event is passed on through the
            // panel's own onAction handler.
            ActionEvent event = new ActionEvent(tree, 1001, "Open");
            owner.panel.onAction(event);
        }
    }
    
}

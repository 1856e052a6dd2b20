/*
 * Tree-model listener for a NavigationTree. Any node change calls AppContext.refresh. When the
 * tree's selectInserted flag is set, an insertion selects the child path that getAppropriateChild
 * returns for the parent and the first inserted index. Removals and structure changes are ignored.
 */
package com.gallarel.framework.gallery;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import com.gallarel.framework.app.AppContext;

/**
 * Listener for the tree model which selects newly inserted nodes.
 */
final class TreeModelSyncListener
        implements
            TreeModelListener {

    private NavigationTree	tree;

    // -----------------------------------------------------------------
    TreeModelSyncListener(NavigationTree tree) {
        this.tree = tree;
    }

    // -----------------------------------------------------------------
    @Override
    public final void treeNodesChanged(TreeModelEvent ev) {
        AppContext.refresh();
    }

    // -----------------------------------------------------------------
    @Override
    public final void treeNodesInserted(TreeModelEvent ev) {
        if (tree.selectInserted) {
            int[] childIndices = ev.getChildIndices();
            // Only the first inserted index is used, even when one event reports several inserted
            // nodes.
            int index = childIndices[0];

            TreePath parent = ev.getTreePath();

            // getAppropriateChild turns the parent path and index into the path that is selected.
            tree.setSelectionPath(tree.getAppropriateChild(parent, index));
        }
    }

    // -----------------------------------------------------------------
    @Override
    public final void treeNodesRemoved(TreeModelEvent ev) {

    }

    // -----------------------------------------------------------------
    @Override
    public final void treeStructureChanged(TreeModelEvent ev) {

    }

}

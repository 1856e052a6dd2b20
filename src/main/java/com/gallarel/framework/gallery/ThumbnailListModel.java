package com.gallarel.framework.gallery;

import javax.swing.DefaultListModel;

/**
 * The model for the thumbnail list.
 */
final class ThumbnailListModel
        extends
            DefaultListModel {

    // -----------------------------------------------------------------
    ThumbnailListModel(DragSourcePanel list) {
    }

    // -----------------------------------------------------------------
    @Override
    public final Object getElementAt(int n) {

        // An index at or past the end returns null instead of throwing, so a reader racing a clear
        // gets null. Negative indexes still go to the superclass.
        if (n >= getSize()) {
            return null;
        }

        return super.getElementAt(n);
    }

    // -----------------------------------------------------------------
    /**
     * Re-render one of the entries.
     * 
     * @param i
     *            the element index
     */
    public final void refreshElement(int i) {
        // Only row i is reported as changed, so only that row repaints.
        fireContentsChanged(this, i, i);
    }

}

package com.gallarel.framework.gallery;

import javax.swing.DefaultListModel;

/**
 * The model of a background list: the GalleryItems of the backgrounds shown.
 */
final class BackgroundListModel extends DefaultListModel {

    BackgroundListModel(BackgroundList list) {
    }

    /** Re-renders one entry, as when its thumbnail has loaded. */
    void refreshElement(int i) {
        fireContentsChanged(this, i, i);
    }
}

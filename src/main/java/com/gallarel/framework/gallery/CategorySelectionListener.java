package com.gallarel.framework.gallery;

import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Shows the images of the category chosen in the embellishment popup's tree in its preview list.
 */
final class CategorySelectionListener implements TreeSelectionListener {

    private final EmbellishmentGallery gallery;

    CategorySelectionListener(EmbellishmentGallery gallery) {
        this.gallery = gallery;
    }

    public final void valueChanged(TreeSelectionEvent e) {
        File f = gallery.getSelectedFile();
        if (f != null)
            gallery.folderList.loadFolder(f.getAbsolutePath());
    }
}

package com.gallarel.framework.gallery;

import com.gallarel.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * The Open button of the embellishment popup: the gallery shows the chosen category, which is
 * kept as the last path for the next time.
 */
final class EmbellishmentGalleryHandler implements ActionListener {

    private final EmbellishmentGallery gallery;

    EmbellishmentGalleryHandler(EmbellishmentGallery gallery) {
        this.gallery = gallery;
    }

    public final void actionPerformed(ActionEvent e) {
        File f = gallery.getSelectedFile();
        if (f == null)
            return;
        gallery.thumbnails.loadFolder(f.getAbsolutePath());
        gallery.setCategory(f.getName());
        Preferences.getInstance().lastPath = f.getAbsolutePath();
    }
}

package com.gallarel.framework.gallery;

import com.gallarel.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * The Open button of the photo gallery's popup: the folder chosen in it becomes the default
 * folder and the gallery shows its photos.
 */
final class ActionHandler implements ActionListener {

    private final PhotoGalleryDialog gallery;

    ActionHandler(PhotoGalleryDialog gallery) {
        this.gallery = gallery;
    }

    public final void actionPerformed(ActionEvent e) {
        if (gallery.popupChooser == null)
            return;
        File dir = gallery.popupChooser.getSelectedFile();
        if (dir == null)
            dir = gallery.popupChooser.getCurrentDirectory();
        if (dir == null)
            return;
        Preferences.instance().defaultFolder = dir.getAbsolutePath();
        gallery.thumbnailList.reload(dir.getAbsolutePath());
        gallery.setFolderName(dir.getName());
    }
}

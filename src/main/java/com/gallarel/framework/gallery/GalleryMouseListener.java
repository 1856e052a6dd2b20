/*
 * Turns a double click on the text art gallery's list into an added text art. The clicked row's
 * index picks the file from the gallery's artFiles, so that list's order must match the rows. The
 * add runs on a new thread, off the event thread.
 */
package com.gallarel.framework.gallery;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddTextArtAction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

/**
 * A double click on a text art of the gallery adds it to the page.
 */
final class GalleryMouseListener extends MouseAdapter {

    private final TextArtGalleryPanel gallery;

    GalleryMouseListener(TextArtGalleryPanel gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2)
            return;
        int index = gallery.list.locationToIndex(e.getPoint());
        // locationToIndex returns -1 on an empty list, and the upper bound skips rows with no
        // matching file.
        if (index < 0 || index >= gallery.artFiles.size())
            return;
        final File file = (File) gallery.artFiles.get(index);
        new Thread() {
            public void run() {
                AddTextArtAction action = (AddTextArtAction) ActionFactory.getAction(AddTextArtAction.class);
                action.addTextArtObject(file, null);
            }
        }.start();
    }
}

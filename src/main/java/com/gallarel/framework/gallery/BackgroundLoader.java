/*
 * Runs off the event thread in two passes, touching the list model only on the event thread. The
 * first pass queues an addElement for each matching file. The second reads model entries by index
 * with invokeAndWait, loads each thumbnail on this thread, then queues a repaint of that entry.
 */
package com.gallarel.framework.gallery;

import com.gallarel.util.GalleryItem;

import java.io.File;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Fills a background list with the images of a folder: first an entry for each file that the
 * list's chooser accepts, then the thumbnails one by one.
 */
final class BackgroundLoader extends Thread {

    private final BackgroundList list;
    private final File folder;

    BackgroundLoader(BackgroundList list, String path) {
        this.list = list;
        this.folder = new File(path);
    }

    @Override
    public final void run() {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        // With no chooser, any file with an extension is taken. Names are lower-cased first, so
        // "Photo.JPG" is checked as "jpg". The dot > 0 test skips names with no dot or only a
        // leading one.
        Set extensions = list.chooser != null ? list.chooser.getExtensions() : null;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            int dot = name.lastIndexOf('.');
            if (f.isFile() && dot > 0 && (extensions == null || extensions.contains(name.substring(dot + 1)))) {
                final GalleryItem item = new GalleryItem(f.getAbsolutePath());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        list.model.addElement(item);
                    }
                });
            }
        }
        // files.length only bounds the loop. The index reads the model, and the first index past
        // its end yields null and ends the pass.
        for (int i = 0; i < files.length; i++) {
            final int index = i;
            final Object[] holder = new Object[1];
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        holder[0] = index < list.model.size() ? list.model.get(index) : null;
                    }
                });
            } catch (Exception e) {
                return;
            }
            if (!(holder[0] instanceof GalleryItem))
                break;
            final GalleryItem item = (GalleryItem) holder[0];
            item.setImage(list.loadThumbnail(item.getPath()));
            // A failed thumbnail marks the item bad, so BackgroundDragListener refuses to drag it.
            if (item.getImage() == null)
                item.setAsBad(true);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The item is looked up again because the model may have changed; an item no
                    // longer in it is skipped.
                    int at = list.model.indexOf(item);
                    if (at >= 0)
                        list.model.refreshElement(at);
                }
            });
        }
    }
}

package com.gallarel.framework.gallery;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;

/**
 * Fills the text art gallery when a project is opened or made, and empties it when it closes.
 */
final class GalleryListener implements ProjectListener {

    private final TextArtGalleryPanel gallery;

    GalleryListener(TextArtGalleryPanel gallery) {
        this.gallery = gallery;
    }

    public final void projectAction(ProjectEvent e) {
        switch (e.getEvent()) {
        case OPENED:
        case NEW:
            gallery.clearList();
            gallery.loadIcons();
            break;
        case CLOSED:
            gallery.clearList();
            break;
        default:
            break;
        }
    }
}

package com.gallarel.framework.gallery;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.util.Preferences;

/**
 * Keeps the photo gallery in step with the project: an opened or new project shows the photos of
 * the default folder, a closed one empties the gallery, and added images show their folder.
 */
final class SelectionListener implements ProjectListener {

    private final PhotoGalleryDialog gallery;

    SelectionListener(PhotoGalleryDialog gallery) {
        this.gallery = gallery;
    }

    public final void projectAction(ProjectEvent e) {
        switch (e.getEvent()) {
        case OPENED:
        case NEW:
            gallery.thumbnailList.reload(Preferences.instance().defaultFolder);
            break;
        case CLOSED:
            gallery.thumbnailList.model.clear();
            gallery.setFolderName("");
            gallery.setPhotoCount(0);
            break;
        case IMAGE_ADDED:
            if (e.getPath() != null)
                gallery.thumbnailList.reload(e.getPath());
            break;
        default:
            break;
        }
    }
}

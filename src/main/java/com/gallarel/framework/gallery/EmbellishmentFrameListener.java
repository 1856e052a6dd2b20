package com.gallarel.framework.gallery;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.util.Preferences;

import java.io.File;

/**
 * Keeps the embellishment gallery in step with the project: an opened or new project shows the
 * last category used, a closed one empties the gallery.
 */
final class EmbellishmentFrameListener implements ProjectListener {

    private final EmbellishmentGallery gallery;

    EmbellishmentFrameListener(EmbellishmentGallery gallery) {
        this.gallery = gallery;
    }

    public final void projectAction(ProjectEvent e) {
        switch (e.getEvent()) {
        case OPENED:
        case NEW:
            String last = Preferences.getInstance().lastPath;
            if (last != null && new File(last).exists()) {
                gallery.thumbnails.loadFolder(last);
                gallery.setCategory(new File(last).getName());
            }
            break;
        case CLOSED:
            gallery.thumbnails.model.clear();
            gallery.setCategory("");
            break;
        default:
            break;
        }
    }
}

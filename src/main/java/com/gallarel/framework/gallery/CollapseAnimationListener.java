package com.gallarel.framework.gallery;

import com.gallarel.util.Preferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Follows the animation of a gallery's collapsible pane: once expanded the gallery body shows,
 * once collapsed the expand button shows, and the HidePhotoPanel preference keeps the state for
 * the next start.
 */
public class CollapseAnimationListener implements PropertyChangeListener {

    private final GalleryPanel owner;

    public CollapseAnimationListener(GalleryPanel owner) {
        this.owner = owner;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("expanded".equals(evt.getNewValue())) {
            owner.thumbnailHolder.setVisible(true);
            Preferences.getInstance().put("HidePhotoPanel", Boolean.toString(false));
        } else if ("collapsed".equals(evt.getNewValue())) {
            owner.toggleArea.setVisible(true);
            Preferences.getInstance().put("HidePhotoPanel", Boolean.toString(true));
        }
    }
}

package com.gallarel.framework.gallery;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The OK (Close) button of a gallery popup closes it.
 */
final class OkButtonListener implements ActionListener {

    private final GalleryPopup popup;

    OkButtonListener(GalleryPopup popup) {
        this.popup = popup;
    }

    public final void actionPerformed(ActionEvent e) {
        popup.setShown(false);
    }
}

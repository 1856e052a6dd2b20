package com.gallarel.framework.gallery;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Takes the mouse clicks on a gallery popup, so they do not reach what lies beneath it, and
 * gives the popup the keyboard focus for its Escape key.
 */
final class PopupMouseListener extends MouseAdapter {

    private final GalleryPopup popup;

    PopupMouseListener(GalleryPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        popup.panel.requestFocusInWindow();
        e.consume();
    }
}

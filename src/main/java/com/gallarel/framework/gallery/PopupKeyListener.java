package com.gallarel.framework.gallery;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Escape closes a gallery popup.
 */
final class PopupKeyListener extends KeyAdapter {

    private final GalleryPopup popup;

    PopupKeyListener(GalleryPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !popup.isClosed())
            popup.setShown(false);
    }
}

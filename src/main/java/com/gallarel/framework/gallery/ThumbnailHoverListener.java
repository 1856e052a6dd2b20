package com.gallarel.framework.gallery;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Highlights a gallery's thumbnail button while the pointer is over it; the selected one keeps
 * its highlight.
 */
final class ThumbnailHoverListener extends MouseAdapter {

    private final GalleryPanel owner;

    ThumbnailHoverListener(GalleryPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        owner.setButtonState((AbstractButton) e.getSource(), true);
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        AbstractButton button = (AbstractButton) e.getSource();
        if (!button.isSelected())
            owner.setButtonState(button, false);
    }
}

package com.gallarel.framework.gallery;

import com.gallarel.util.Preferences;

import java.awt.Container;
import java.awt.Dimension;

import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * Closes a gallery popup: shrinks it away, takes it off the frame and keeps its "don't show"
 * box under the popup's preference key.
 */
class PopupFadeTarget extends TimingTargetAdapter {

    protected final GalleryPopup popup;
    private Dimension startSize;

    PopupFadeTarget(GalleryPopup popup) {
        this.popup = popup;
    }

    @Override
    public void begin() {
        startSize = popup.panel.getSize();
        popup.setChildrenVisible(false);
    }

    @Override
    public void timingEvent(float fraction) {
        popup.panel.setSize(Math.round(startSize.width * fraction), Math.round(startSize.height * fraction));
        popup.panel.repaint();
    }

    @Override
    public void end() {
        Container parent = popup.panel.getParent();
        if (parent != null) {
            parent.remove(popup.panel);
            parent.repaint();
        }
        popup.closed = true;
        if (popup.prefKey != null)
            Preferences.getInstance().put(popup.prefKey, String.valueOf(popup.dontShowCheckBox.isSelected()));
    }
}

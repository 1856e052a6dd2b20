package com.gallarel.framework.gallery;

import com.gallarel.framework.AppContext;
import com.gallarel.util.Preferences;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * Opens a gallery popup: puts it on the main frame at its location and grows it from nothing to
 * its size, its parts hidden until it is open.
 */
class PopupSizeTarget extends TimingTargetAdapter {

    protected final GalleryPopup popup;
    /** The size the popup grows to. */
    Dimension size;

    PopupSizeTarget(GalleryPopup popup, Dimension size) {
        this.popup = popup;
        this.size = size;
    }

    @Override
    public void begin() {
        popup.dontShowCheckBox.setSelected(Boolean.TRUE.toString().equals(Preferences.getInstance().get(popup.prefKey)));
        popup.setChildrenVisible(false);
        JFrame frame = AppContext.instance.getMainFrame();
        Point p = new Point(popup.location);
        SwingUtilities.convertPointFromScreen(p, frame.getLayeredPane());
        // The popup keeps inside the frame's right edge.
        p.x = Math.max(0, Math.min(p.x, frame.getLayeredPane().getWidth() - size.width));
        popup.panel.setBounds(p.x, p.y, 0, 0);
        frame.getLayeredPane().add(popup.panel, JLayeredPane.PALETTE_LAYER);
        popup.closed = false;
    }

    @Override
    public void timingEvent(float fraction) {
        popup.panel.setSize(Math.round(size.width * fraction), Math.round(size.height * fraction));
        popup.panel.repaint();
    }

    @Override
    public void end() {
        popup.panel.setSize(size);
        popup.setChildrenVisible(true);
        popup.panel.validate();
        popup.panel.requestFocusInWindow();
    }
}

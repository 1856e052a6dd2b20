/*
 * Follows each mouse move of drags from this list's own DragSource. It converts the screen
 * location into glass pane coordinates and moves the drag image there, repainting only the pane's
 * dirty area.
 */
package com.gallarel.framework.gallery;

import com.gallarel.mainwindow.dnd.DragState;
import com.gallarel.mainwindow.dnd.GlassPane;

import java.awt.Point;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.SwingUtilities;

/**
 * Moves the dragged background's thumbnail with the pointer while the drag comes from the list.
 */
final class BackgroundDragMotionListener implements DragSourceMotionListener {

    private final BackgroundList list;

    BackgroundDragMotionListener(BackgroundList list) {
        this.list = list;
    }

    public final void dragMouseMoved(DragSourceDragEvent ev) {
        // Ignores moves unless DragState marks this list as the active drag source.
        if (!DragState.isActive(list))
            return;
        // The cast relies on the GlassPane that BackgroundDragListener installed when the drag
        // started.
        GlassPane glassPane = (GlassPane) SwingUtilities.getRootPane(list).getGlassPane();
        Point p = (Point) ev.getLocation().clone();
        SwingUtilities.convertPointFromScreen(p, glassPane);
        glassPane.setDropPoint(p);
        glassPane.repaint(glassPane.getDirtyArea());
    }
}

/*
 * Keeps the drag image under the pointer while a drag started by the gallery list is under way.
 * Each motion event moves the image on the root pane's glass pane, which GalleryDragListener
 * installed, and repaints only the image's area.
 */
package com.gallarel.framework.gallery;

import com.gallarel.mainwindow.dnd.DragState;
import com.gallarel.mainwindow.dnd.GlassPane;

import java.awt.Point;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.SwingUtilities;

/**
 * Moves the drag image while dragging from the gallery list.
 * 
 */
final class GalleryDragMotionListener
        implements
            DragSourceMotionListener {

    private TextArtGalleryPanel	gallery;

    // ---------------------------------------------------------------------
    GalleryDragMotionListener(TextArtGalleryPanel gallery) {
        this.gallery = gallery;
    }

    // -----------------------------------------------------------------
    @Override
    public final void dragMouseMoved(DragSourceDragEvent ev) {
        // Drags started by any other component are ignored, based on the source recorded in
        // DragState.
        if (!DragState.isSource(gallery.list)) {
            return;
        }

        // Draw the image
        GlassPane glass = (GlassPane) SwingUtilities.getRootPane(gallery.list).getGlassPane();

        // The event location is in screen coordinates and is cloned before it is converted in
        // place.
        Point current = (Point) ev.getLocation().clone();

        // convert from screen to the containing frame
        SwingUtilities.convertPointFromScreen(current, glass);
        glass.setImagePosition(current);
        // Repaints only the image bounds, which keeps redrawing small on each move.
        glass.repaint(glass.getImageBounds());
    }

}

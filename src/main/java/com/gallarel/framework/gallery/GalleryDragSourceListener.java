package com.gallarel.framework.gallery;

import com.gallarel.mainwindow.dnd.DragAnimator;
import com.gallarel.mainwindow.dnd.DragState;
import com.gallarel.mainwindow.dnd.GlassPane;

import java.awt.Point;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Ends a drag from the text art gallery: a failed drop sends the image back to where the drag
 * started, a successful one takes it off the glass pane.
 */
final class GalleryDragSourceListener extends DragSourceAdapter {

    private final TextArtGalleryPanel gallery;

    GalleryDragSourceListener(TextArtGalleryPanel gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void dragDropEnd(DragSourceDropEvent ev) {
        if (!DragState.isSource(gallery.list))
            return;
        DragState.setSource(null);
        DragState.setDragging(false);
        GlassPane glass = (GlassPane) SwingUtilities.getRootPane(gallery.list).getGlassPane();
        Point p = (Point) ev.getLocation().clone();
        SwingUtilities.convertPointFromScreen(p, glass);
        if (!ev.getDropSuccess()) {
            new Timer(16, new DragAnimator(glass, p, gallery.dragOrigin)).start();
        } else {
            glass.setImagePosition(p);
            glass.repaint(glass.getImageBounds());
            glass.setImage(null, 0);
            glass.setVisible(false);
        }
    }
}

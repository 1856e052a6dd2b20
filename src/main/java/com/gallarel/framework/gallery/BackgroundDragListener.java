/*
 * Marks the list as the drag source in DragState and starts a copy drag that carries the item. It
 * then puts a new GlassPane on the list's frame and draws the thumbnail there at the drag origin.
 * BackgroundDragMotionListener moves the thumbnail from then on.
 */
package com.gallarel.framework.gallery;

import com.gallarel.mainwindow.dnd.DragState;
import com.gallarel.mainwindow.dnd.GlassPane;
import com.gallarel.util.GalleryItem;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts dragging the selected background out of a background list, its thumbnail following the
 * pointer on the glass pane. A background that could not be read is not dragged.
 */
final class BackgroundDragListener implements DragGestureListener {

    private final BackgroundList list;

    BackgroundDragListener(BackgroundList list) {
        this.list = list;
    }

    public final void dragGestureRecognized(DragGestureEvent ev) {
        Object value = list.getSelectedValue();
        // Returns at once when nothing is selected or the selection is not a GalleryItem.
        if (!(value instanceof GalleryItem))
            return;
        GalleryItem item = (GalleryItem) value;
        if (item.isBad()) {
            list.showUnsupportedTypeMessage();
            return;
        }
        DragState.setSource(list);
        DragState.setActive(true);
        ev.startDrag(Cursor.getDefaultCursor(), new ItemTransferable(list, item, false));
        GlassPane glassPane = new GlassPane();
        ((JFrame) SwingUtilities.windowForComponent(list)).setGlassPane(glassPane);
        // The conversions run on a copy: screen coordinates first, then the glass pane's space.
        Point p = (Point) ev.getDragOrigin().clone();
        SwingUtilities.convertPointToScreen(p, list);
        SwingUtilities.convertPointFromScreen(p, glassPane);
        list.dropPoint = p;
        glassPane.setDropPoint(p);
        // An item whose thumbnail has not loaded yet is dragged without an image.
        if (item.getImage() != null) {
            BufferedImage image = (BufferedImage) item.getImage().getImage();
            glassPane.setDragImage(image, image.getWidth());
        }
        glassPane.setVisible(true);
        glassPane.repaint();
    }
}

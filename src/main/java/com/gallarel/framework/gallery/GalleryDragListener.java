/*
 * Starts a file drag from a TextArtGalleryPanel's list and draws the entry's icon on a new glass
 * pane. The shared DragState records that a drag is running and that this list is its source,
 * which GalleryDragMotionListener checks before moving the image. The drag origin is turned into
 * glass-pane coordinates and stored on the gallery.
 */
package com.gallarel.framework.gallery;

import com.gallarel.mainwindow.dnd.DragState;
import com.gallarel.mainwindow.dnd.GlassPane;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts a drag from the gallery list.
 */
final class GalleryDragListener
        implements
            DragGestureListener {

    private TextArtGalleryPanel	gallery;

    // -----------------------------------------------------------------
    GalleryDragListener(TextArtGalleryPanel gallery) {
        this.gallery = gallery;
    }

    // -----------------------------------------------------------------
    public final void dragGestureRecognized(DragGestureEvent ev) {
        int selectedIndex = -1;
        // With nothing selected, the index is -1 and no drag starts.
        if ((selectedIndex = gallery.list.getSelectedIndex()) > -1) {

            // If a drag is already under way, it only clears the dropped flag and starts nothing
            // new.
            if (DragState.isDragging()) {
                DragState.setDropped(false);
                return;
            }

            DragState.setDragging(true);
            DragState.setSource(gallery.list);
            Cursor cursor = Cursor.getDefaultCursor();

            // Start the drag with the selected file.
            FileTransferable transferable;
            // artFiles must line up with the list, because the selected row's index picks the file
            // to transfer.
            ev.startDrag(cursor, transferable = new FileTransferable(gallery, (File) gallery.artFiles.get(selectedIndex)));

            // Set up for drawing the image
            GlassPane glass = new GlassPane();
            JFrame window = (JFrame) SwingUtilities.windowForComponent(gallery.list);
            // Every drag installs a new GlassPane on the list's window, replacing whatever glass
            // pane was there.
            window.setGlassPane(glass);
            glass.setVisible(true);

            // Cloned so the conversions below do not change the point held by the event.
            gallery.dragOrigin = (Point) ev.getDragOrigin().clone();

            Point p = gallery.dragOrigin;

            // convert from the list to screen
            SwingUtilities.convertPointToScreen(p, gallery.list);

            // convert from screen to the containing frame
            SwingUtilities.convertPointFromScreen(p, glass);

            gallery.dragOrigin = p;

            glass.setImagePosition(p);

            // image of the dragged entry
            BufferedImage scaled = null;
            Object tmp = gallery.icons.get(selectedIndex);

            if (tmp != null) {
                scaled = (BufferedImage) ((ImageIcon) tmp).getImage();
            }

            // Without an icon the drag carries on with the glass pane shown but no image set.
            if (scaled == null) {
                return;
            }

            // The image's own width is passed as the size it is drawn at.
            glass.setImage(scaled, scaled.getWidth());
            glass.setVisible(true);
            glass.repaint();
        }
    }

}

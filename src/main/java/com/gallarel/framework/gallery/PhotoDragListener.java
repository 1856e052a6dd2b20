/*
 * Ends a drag that started from a photo list. When the drop fails, the drag image is animated from
 * where it was released back to the list's drop point; when it succeeds, the glass pane is cleared
 * and hidden.
 */
package com.gallarel.framework.gallery;

import com.gallarel.mainwindow.dnd.DragAnimator;
import com.gallarel.mainwindow.dnd.DragState;
import com.gallarel.mainwindow.dnd.GlassPane;

import java.awt.Point;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

final class PhotoDragListener implements DragSourceListener {

    private BackgroundList list;

    PhotoDragListener(BackgroundList list) {
        super();
        this.list = list;
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {

        // Does nothing unless the drag state shows this list as the one dragging.
        if (!DragState.isActive(list)) {
            return;
        }

        DragState.setSource(null);

        GlassPane glassPane =
            (GlassPane) SwingUtilities.getRootPane(list).getGlassPane();
        // convertPointFromScreen changes the point in place, so it works on a copy of the event's
        // location.
        Point position = (Point) dsde.getLocation().clone();
        SwingUtilities.convertPointFromScreen(position, glassPane);

        // On a failed drop a Swing timer fires every 16 ms and runs a DragAnimator from the
        // release point to list.dropPoint. Only the success branch here hides the glass pane and
        // clears the active flag.
        if (!dsde.getDropSuccess()) {

            Timer timer = new Timer(16,
                new DragAnimator(glassPane, position, list.dropPoint));
            timer.start();
        }
        else {
            glassPane.setDropPoint(position);
            glassPane.repaint(glassPane.getDirtyArea());
            glassPane.setDragImage(null, 0);
            glassPane.setVisible(false);
            DragState.setActive(false);
        }
    }

    public void dragEnter(DragSourceDragEvent dsde) {}

    public void dragExit(DragSourceEvent dse) {}

    public void dragOver(DragSourceDragEvent dsde) {}

    public void dropActionChanged(DragSourceDragEvent dsde) {}
}

/*
 * Finishes a drag started from a DragSourcePanel. When the drop ends it clears the shared drag
 * data, then either animates the drag image back to the panel's dragOrigin if the drop failed, or
 * hides the glass pane and clears the dragging flag if it succeeded. The other drag callbacks do
 * nothing.
 */
package com.gallarel.framework.gallery;

import com.gallarel.dnd.DragAnimator;
import com.gallarel.dnd.DragState;
import com.gallarel.dnd.GlassPane;

import java.awt.Point;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

final class DragDropListener implements DragSourceListener
{
  private DragSourcePanel source;

  DragDropListener(final DragSourcePanel source)
  {
    super();
    this.source = source;
  }

  public final void dragDropEnd(final DragSourceDropEvent e)
  {
    // Returns early unless DragState reports this panel as the drag's source, so drags from other
    // panels are left alone.
    if (!DragState.isDragging(this.source)) return;

    DragState.setDragData(null);
    final GlassPane glassPane = (GlassPane) SwingUtilities.getRootPane(this.source)
        .getGlassPane();
    // The drop point arrives in screen coordinates and is converted in place, on a clone, into
    // glass pane coordinates.
    final Point mouse = (Point) e.getLocation().clone();
    SwingUtilities.convertPointFromScreen(mouse, glassPane);
    if (!e.getDropSuccess())
    {
      // drop failed: animate the drag image back to its origin
      final DragAnimator r = (new DragAnimator(glassPane, mouse, this.source.dragOrigin));
      // A 16 ms delay gives roughly 60 updates per second while the DragAnimator moves the image
      // from the mouse point back to dragOrigin.
      final Timer timer = new Timer(16, r);
      timer.start();
    } else
    {
      // One last move and repaint at the drop point before the image is removed.
      glassPane.setDragLocation(mouse);
      glassPane.repaint(glassPane.getRepaintBounds());
      glassPane.setDragImage(null, 0);

      // hide the glass pane until the next drag
      glassPane.setVisible(false);
      DragState.setDragging(false);
    }
  }

  @Override
  public final void dragEnter(final DragSourceDragEvent e)
  {
  }

  @Override
  public final void dragExit(final DragSourceEvent e)
  {
  }

  @Override
  public final void dragOver(final DragSourceDragEvent e)
  {
  }

  @Override
  public final void dropActionChanged(final DragSourceDragEvent e)
  {
  }

}

/*
 * While this panel owns the drag, keeps the glass pane's drag image under the mouse. Each motion
 * event's screen location is converted to glass pane coordinates and stored as the drag location,
 * then the glass pane's repaint bounds are repainted; motion from other drags is ignored.
 */
package com.gallarel.framework.gallery;

import com.gallarel.dnd.DragState;
import com.gallarel.dnd.GlassPane;

import java.awt.Point;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.SwingUtilities;

final class GlassPaneMotionListener
  implements DragSourceMotionListener
{

  private DragSourcePanel source;

  GlassPaneMotionListener(final DragSourcePanel source)
  {
    super();
    this.source = source;
  }

  @Override
  public final void dragMouseMoved(final DragSourceDragEvent e)
  {
    if (!DragState.isDragging(this.source)) return;
    final GlassPane glassPane = (GlassPane) SwingUtilities.getRootPane(this.source).getGlassPane();
    final Point mouse = (Point) e.getLocation().clone();
    SwingUtilities.convertPointFromScreen(mouse, glassPane);
    glassPane.setDragLocation(mouse);
    glassPane.repaint(glassPane.getRepaintBounds());
  }

}

/*
 * Restores the glass pane when a drag from a DraggableItem's list ends. The other
 * DragSourceListener callbacks do nothing, and dragDropEnd acts only while DragState names that
 * list as the current drag source. On a failed drop, a 16 ms Swing timer runs a DragAnimator from
 * the drop point toward the item's drag origin. On a successful drop, the pane is cleared and
 * hidden and DragState is marked inactive.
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

final class GlassDragListener 
implements DragSourceListener
{
  private DraggableItem dragSourceOwner;
  
  private GlassDragListener(DraggableItem owner, byte unused)
  {
    dragSourceOwner = owner;
  }
  public final void dragDropEnd(DragSourceDropEvent event)
  {
    Point pt;
    if( !DragState.isDraggingFrom(dragSourceOwner.list) )
      return;
    
    // The source is cleared before either branch runs, so a repeated end event for this list
    // returns early.
    DragState.setSource(null);
    GlassPane pane = (GlassPane)SwingUtilities.getRootPane(dragSourceOwner.list).getGlassPane();
    // convertPointFromScreen rewrites its argument in place, so a copy of the event location is
    // converted into glass-pane coordinates.
    SwingUtilities.convertPointFromScreen(pt= (Point)event.getLocation().clone(), pane);
    // If the drop was unsuccessful, then animate the glass pane
    // "attempting" to return the image to its drop-source.
    // Otherwise, clear and hide the glass pane.
    if (event.getDropSuccess() == false)
    {
      Timer timer = new Timer(16, new DragAnimator(pane, pt, dragSourceOwner.dragOrigin));
      timer.start();
    }
    else
    {
      pane.updatePoint(pt);
      pane.repaint(pane.getDirtyBounds());
      pane.setDragData(null, 0);
      pane.setVisible(false);
      DragState.setActive(false);
    }
  }
  public final void dragEnter(DragSourceDragEvent event) {}
  public final void dragExit(DragSourceEvent event) {}
  public final void dragOver(DragSourceDragEvent event) {}
  public final void dropActionChanged(DragSourceDragEvent event) {}
  
  
  GlassDragListener(DraggableItem owner)
  {
    this(owner, (byte) 0);
  }
}

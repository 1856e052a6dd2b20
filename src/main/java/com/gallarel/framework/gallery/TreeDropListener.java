/*
 * Handles drops onto a NavigationTree. While dragging, dragOver draws straight onto the tree's
 * Graphics: a translucent 2-pixel line under the closest row, the drag image unless directPaint is
 * set, and an arrow once horizontal movement in one direction passes 20 pixels, which also sets
 * dropDirection. dirtyRegion records what was drawn so the next call can repaint it away. On drop,
 * the action, flavor and target are checked again, then tree.moveNode receives the target node,
 * the source node, the expansion state and the dropDirection left by the last dragOver.
 */
package com.gallarel.framework.gallery;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.gallarel.model.Page;
import com.gallarel.util.ArrowImage;
import com.gallarel.util.ErrorReporter;

final class TreeDropListener
implements DropTargetListener
{
 private TreePath lastPath;
 private Rectangle2D indicatorRect;
 private Rectangle2D dirtyRegion;
 private java.awt.Color indicatorColor;
 private Point lastPoint;
 private int dragDeltaX;
 private BufferedImage rightArrow;
 private BufferedImage leftArrow;
 private int dropDirection; // 0 - none, 1 - right, -1 - left
 private NavigationTree tree;
 
 public TreeDropListener(NavigationTree navigationTree)
 {
  tree = navigationTree;
  lastPath      = null;
  indicatorRect = new Rectangle2D.Float();
  dirtyRegion   = new Rectangle2D.Float();
  lastPoint     = new Point();
  dragDeltaX    = 0;
  rightArrow     = new ArrowImage(15, 15, 1);
  leftArrow      = new ArrowImage(15, 15, 2);
  dropDirection = 0;
  
  // The system control-shadow color at alpha 64 of 255, about a quarter opaque.
  indicatorColor = new java.awt.Color(SystemColor.controlShadow.getRed(),
		  	    SystemColor.controlShadow.getGreen(),  
		  	    SystemColor.controlShadow.getBlue(), 
		  	    64);
 }
 
 public final void drop(DropTargetDropEvent event)
 {
  NavigationTree.clearDropIndicator(tree, null);
  boolean acceptable = true;

  DataFlavor[] flavors;
  DataFlavor type;
 
  // determine if drop is actually acceptable
  if ((event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0)   acceptable = false;
  else if (!event.isDataFlavorSupported(Selection.FLAVOR))     acceptable = false;
  else   {
	Point pt;
    TreePath path;
    pt = event.getLocation();
    path = tree.getClosestPathForLocation(pt.x, pt.y);
    if (!path.equals( tree.dragSourcePath ))
    {
     Page draggedPage = NavigationTree.pageOf( tree.dragSourcePath );
    
     // For dragged Pages the root is refused. A collapsed top-level node is refused unless the
     // last motion was rightward, and an expanded one is refused only after leftward motion. For
     // example, a collapsed top-level row with dropDirection 0 is rejected, and with 1 it is
     // accepted.
     boolean expanded = tree.isExpanded(path);
     DefaultMutableTreeNode target;
     // leaves may not be dropped onto the root or out to the top level
     if (draggedPage instanceof com.gallarel.model.Page)
      acceptable = !((target=(DefaultMutableTreeNode)path.getLastPathComponent()) == tree.rootNode ||
                target.getParent() == tree.rootNode &&
                (!expanded && dropDirection <= 0 || expanded && dropDirection < 0));
     else
      acceptable = true;
    }
    else // don't drop item onto itself
     acceptable = false;
  }
  // handle the outcome
  if (acceptable == false)
  {
   event.rejectDrop();
   return;
  }
  event.acceptDrop(event.getDropAction());
  
  Selection selection;
  Transferable trfable;
  trfable = event.getTransferable();
  // Uses the first flavor matching Selection.FLAVOR. The node moves only when the transferred
  // object is the very user object of the drag source node, yet the drop completes as successful
  // either way, including when no flavor matches.
  for(int i=0,size=(flavors = trfable.getTransferDataFlavors()).length; i < size; i++)
   if( (type = flavors[i]).isMimeTypeEqual(Selection.FLAVOR)) 
   {
    try
    {
     selection  = (Selection)trfable.getTransferData(type);
     Point dropPoint;
     dropPoint = event.getLocation();
     TreePath path    = tree.getClosestPathForLocation(dropPoint.x,dropPoint.y);
     DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)path.getLastPathComponent();
     DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode)tree.dragSourcePath.getLastPathComponent();
     if( selection == sourceNode.getUserObject() )
    	 tree.moveNode(targetNode, sourceNode, tree.isExpanded(path), dropDirection);
    }
    catch (UnsupportedFlavorException flavorException)
    {
     ErrorReporter.report(flavorException.toString());
     // A read failure ends the drop as unsuccessful without moving anything.
     event.dropComplete(false);
     return;
    }
    catch (IOException ioException)
    {
     ErrorReporter.report(ioException.toString());
     event.dropComplete(false);
     return;
    }
    break;
   }
    
   event.dropComplete(true);
 }

 public final void dragOver(DropTargetDragEvent event)
 {Point point;
   BufferedImage image;
  // Repeated events at the same point, or a drag with no drag image, redraw nothing.
  if ((point = event.getLocation()).equals(lastPoint))   return;
  if (tree.dragImage == null)   return;
  
  image = null;  
  int deltaX = point.x - lastPoint.x;
  // A reversal of horizontal direction restarts the running total. For example, moves of +8, +9
  // and +6 sum to 23 and show the right arrow, and a following -3 resets the total and leaves it
  // at -3.
  if( (dragDeltaX > 0 && deltaX < 0) || (dragDeltaX < 0 && deltaX > 0) )
   dragDeltaX = 0;
  dragDeltaX += deltaX;
  lastPoint.setLocation(point);
  // Marks drawn on this Graphics are removed on the next call by repainting dirtyRegion.
  Graphics2D graph2d = (Graphics2D)tree.getGraphics();
  
  // Paint over previous indicator
  if (tree.directPaint)
  {
   // With directPaint set, only the previous indicator is carried forward as dirty. The else
   // branch also draws the drag image here at the pointer minus dragOffset and tracks its bounds.
   tree.paintImmediately(dirtyRegion.getBounds());
   dirtyRegion.setRect(indicatorRect);
  }
  else
  {
   tree.paintImmediately(dirtyRegion.getBounds());  
   dirtyRegion.setRect( point.x - tree.dragOffset.x, point.y - tree.dragOffset.y, 
                        tree.dragImage.getWidth(), tree.dragImage.getHeight() );
   image = tree.dragImage;
   graph2d.drawImage(image, AffineTransform.
                     getTranslateInstance( dirtyRegion.getX(), dirtyRegion.getY() ), null);
  }
  // Determine & draw new indicator
  TreePath path;
  // When the closest path is a different object from lastPath (compared by reference), the
  // horizontal total restarts.
  if( (path=tree.getClosestPathForLocation(point.x, point.y)) != lastPath )
  {
   dragDeltaX = 0;
   lastPath = path;
  }
  Rectangle bounds;
  bounds = tree.getPathBounds(path);
  // The indicator spans the full tree width, 2 pixels high, along the bottom edge of the row.
  indicatorRect.setRect(0.0, bounds.y + (int)bounds.getHeight(),
                        tree.getWidth(), 2.0);
  
  graph2d.setColor(indicatorColor);
  graph2d.fill(indicatorRect);
  
  if (dragDeltaX > 20) // sustained movement to the right; a change of direction resets the delta
  {
   graph2d.drawImage(rightArrow, AffineTransform.getTranslateInstance(point.x - tree.dragOffset.x, point.y - tree.dragOffset.y), null);
   dropDirection = 1;
  }
  else
  if (dragDeltaX < -20) // remember, negative on left
  {
	graph2d.drawImage(leftArrow, AffineTransform.getTranslateInstance(point.x - tree.dragOffset.x, point.y - tree.dragOffset.y), null);
	dropDirection    = -1;
  }
  else
   dropDirection    = 0;

  // Both arrows are built 15 by 15, so the right arrow's size covers whichever one was drawn.
  if (dropDirection != 0)
   dirtyRegion = dirtyRegion.createUnion(new Rectangle(point.x - tree.dragOffset.x, point.y - tree.dragOffset.y,
                                                       rightArrow.getWidth(), rightArrow.getHeight()));
  dirtyRegion = dirtyRegion.createUnion(indicatorRect);   
  graph2d.dispose();
  
  // The drag is refused over the source row only after drawing, so the indicator still shows
  // there.
  if(path.equals( tree.dragSourcePath ) ) // Don't drop onto itself
  {
   event.rejectDrag();
   return;
  }
  
  event.acceptDrag(event.getDropAction());  
 }

 public final void dragEnter(DropTargetDragEvent event)
 {
  if (!canAcceptDrop(event)) {
   event.rejectDrag();
   return;
  }

  event.acceptDrag(event.getDropAction());
 }

 public final void dragExit(DropTargetEvent event)
 {
  // Outside directPaint mode, the last drawn area is repainted away when the pointer leaves.
  if( tree.directPaint == false )
   tree.repaint(dirtyRegion.getBounds() );
 }

 public final void dropActionChanged(DropTargetDragEvent event)
 {
  if (!canAcceptDrop(event)) {
   event.rejectDrag();
   return;
  }

  event.acceptDrag(event.getDropAction());
 }
 
 /**
  * Checks only the action, the flavor and a self-drop. The root and top-level rules apply only in
  * drop, so a drag accepted here can still be rejected there.
  */
 private boolean canAcceptDrop(DropTargetDragEvent event)
 {
  if ((event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0)
   return false;
  
  if (!event.isDataFlavorSupported(Selection.FLAVOR)) return false;
    
  Point loc;

  loc = event.getLocation();
  TreePath path;
  path = tree.getClosestPathForLocation(loc.x,loc.y);
  if(path.equals(tree.dragSourcePath) ) return false; // don't drop onto itself
  return true;
 }
}

/*
 * Draws a rubber-band outline for a drag selection, using a lightweight component laid over its
 * parent. A caller anchors it with setInitialPoint, or with the first updateCorner, and then feeds
 * drag points to updateCorner. updateCorner sizes the component to the possibly rotated outline
 * plus a one-pixel margin. getFinishRect returns the result and endSelecting hides the component.
 * With canvas-shift checking on and a right-hand ProjectCanvas page as parent, bounds are moved
 * right by one scaled canvas width when set and moved back when read. In line mode a straight line
 * is drawn instead of a rectangle.
 */
package com.gallarel.framework.ui;

import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.ProjectDefines;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SelectionRectangle extends java.awt.Component
{

    public static final int DEFAULT_LINE_SIZE = 1;
    private Point startPoint;
    private Point endPoint;
    /**
     * Scratch box reused on each update; it holds the unrotated start-to-corner rectangle in
     * parent coordinates.
     */
    private Rectangle selectionRect = new Rectangle(0, 0, 0, 0);
    private int rotation = 0;
    /**
     * Null means unrotated.
     */
    private AffineTransform rotationTransform = null;
    /**
     * Selection shape, shifted so that its bounding box starts at (0,0).
     */
    private Shape outline;
    /**
     * In line mode paint draws from startPoint to endPoint; drawGoofy swaps the y ends, drawing
     * the other diagonal.
     */
    public boolean isLine = false;
    public boolean drawGoofy = false;
    private boolean checkForCanvasShift = false;

    static
    {
        Logger.getLogger(RBSelection.class);
    }

    public SelectionRectangle()
    {
        this(null);
    }

    public SelectionRectangle(Point p)
    {
        setInitialPoint(p);
    }

    public void setInitialPoint(Point p)
    {
        // Passing the same Point object again is a no-op.
        if (startPoint == p)
        {
            return;
        }
        if (p == null)
        {
            startPoint = null;
            setVisible(false);
            return;
        }
        // Cloned so that later changes to the caller's Point cannot move the anchor.
        startPoint = (Point) p.clone();
        // Zero size keeps paint from drawing until the first corner arrives.
        setBounds(startPoint.x, startPoint.y, 0, 0);
        setVisible(true);
    }

    public void updateCorner(Point p)
    {
        if (startPoint == null)
        {
            setInitialPoint(p);
            return;
        }
        endPoint = p.getLocation();
        selectionRect.x = startPoint.x;
        selectionRect.y = startPoint.y;
        selectionRect.width = 0;
        selectionRect.height = 0;
        // Rectangle.add grows the box to cover p in any drag direction: start (10,10) and p (4,20)
        // give x 4, y 10, width 6, height 10.
        selectionRect.add(p);
        Rectangle r = getBounds();
        outline = selectionRect.getBounds2D();
        if (rotationTransform != null)
        {
            // The pivot is re-centred only while the component is still zero-sized, that is on the
            // first update after anchoring; later drags keep that pivot.
            if (r.width == 0 && r.height == 0)
            {
                rotationTransform = AffineTransform.getRotateInstance(Math.toRadians(rotation),
                        selectionRect.getCenterX(),
                        selectionRect.getCenterY());
            }
            outline = rotationTransform.createTransformedShape(outline);
        }
        // move the outline so it is relative to this component's origin
        Rectangle outlineBounds = outline.getBounds();
        AffineTransform shift = AffineTransform.getTranslateInstance(-outlineBounds.x,
                -outlineBounds.y);
        outline = shift.createTransformedShape(outline);
        // Gives the stroke one pixel of room on each side; getFinishRect removes it again with
        // grow(-1,-1).
        outlineBounds.grow(1, 1);
        setBounds(outlineBounds);
    }

    public void endSelecting()
    {
        startPoint = null;
        setVisible(false);
    }

    public void setRotation(int r)
    {
        rotation = r;
        // Dropping the transform makes updateCorner and getFinishRect treat the box as
        // axis-aligned.
        if (r == 0)
        {
            rotationTransform = null;
            return;
        }
        Rectangle b = getBounds();
        Container parent;
        // Undoes the right-hand page shift applied in setBounds, so the pivot lies in unshifted
        // coordinates.
        if (checkForCanvasShift && (parent = getParent()) instanceof ProjectCanvas)
        {
            ProjectCanvas canvas = (ProjectCanvas) parent;
            if (canvas.isRightHandPage())
            {
                b.translate(-(int) Math.round(ProjectDefines.CanvasWidth * canvas.getScale().x), 0);
            }
        }
        if (rotationTransform == null)
        {
            rotationTransform = AffineTransform.getRotateInstance(Math.toRadians(r),
                    b.getCenterX(),
                    b.getCenterY());
        }
        else
        {
            rotationTransform.setToRotation(Math.toRadians(r),
                    b.getCenterX(),
                    b.getCenterY());
        }
    }

    public Point getStartingPoint()
    {
        if (startPoint == null)
        {
            return null;
        }
        // Returns a copy, so callers cannot move the anchor.
        return new Point(startPoint);
    }

    public void update(Graphics g)
    {
        // Paints directly, without update's usual background clear.
        paint(g);
    }

    public void paint(Graphics g)
    {
        Dimension size = getSize();
        if (size.width <= 0 || size.height <= 0)
        {
            return;
        }
        
        g.setColor(Color.gray);
        
        if (isLine)
        {
                // Both points are kept in parent coordinates and converted here; startPoint must
                // be non-null, so this only works between anchoring and endSelecting.
                Point p = SwingUtilities.convertPoint(getParent(), startPoint, this);
                Point pp = SwingUtilities.convertPoint(getParent(), endPoint, this);
                if (!drawGoofy) {
                    g.drawLine(p.x, p.y, pp.x, pp.y);
                } else {
                    g.drawLine(p.x, pp.y, pp.x, p.y);
                }
                return;
        } 
        
        // At multiples of 90 degrees the outline is an axis-aligned rectangle filling the bounds,
        // so a plain inset rectangle is drawn.
        if (rotation % 90 == 0)
        {
            g.drawRect(1, 1, size.width - 2, size.height - 2);
        }
        else
        {
            ((Graphics2D) g).draw(outline);
        }
    }

    public void setBounds(Rectangle r)
    {
        Container parent;
        if (checkForCanvasShift && (parent = getParent()) instanceof ProjectCanvas)
        {
            ProjectCanvas canvas = (ProjectCanvas) parent;
            if (canvas.isRightHandPage())
            {
                // The caller's rectangle is translated in place, not a copy.
                r.translate((int) Math.round(ProjectDefines.CanvasWidth * canvas.getScale().x), 0);
            }
        }
        super.setBounds(r);
    }

    public Rectangle getFinishRect()
    {
        Rectangle r = getBounds();
        Container parent;
        if (checkForCanvasShift && (parent = getParent()) instanceof ProjectCanvas)
        {
            ProjectCanvas canvas = (ProjectCanvas) parent;
            if (canvas.isRightHandPage())
            {
                r.translate(-(int) Math.round(ProjectDefines.CanvasWidth * canvas.getScale().x), 0);
                // Moves the component back as well, so its location and the returned rectangle
                // agree in unshifted coordinates.
                setLocation(r.getLocation());
            }
        }
        r.grow(-1, -1);
        // Rotates the outline back about its own centre and places it at r's origin, yielding the
        // unrotated selection's bounds in parent coordinates.
        if (rotation != 0 && outline != null)
        {
            Rectangle2D unrotatedBounds = outline.getBounds2D();
            AffineTransform unrotate = AffineTransform.getRotateInstance(Math.toRadians(-rotation),
                    unrotatedBounds.getCenterX(),
                    unrotatedBounds.getCenterY());
            Shape translatedOutline = AffineTransform.getTranslateInstance(r.x, r.y).createTransformedShape(unrotate.createTransformedShape(outline));
            r = translatedOutline.getBounds();
        }
        return r;
    }

    public void setCheckForCanvasShift(boolean shouldCheck)
    {
        // Should be set before a selection starts, since setBounds and getFinishRect must see the
        // same value for their shifts to cancel.
        checkForCanvasShift = shouldCheck;
    }

}

/*
 * Sizes a FlowLayout panel from its parent's width and height and from its children's current
 * bounds. Children therefore wrap to the viewport width unless one child is wider than the
 * viewport, in which case width tracking is dropped and horizontal scrolling becomes possible.
 * Height never tracks the viewport: the panel is as tall as its lowest child or its parent,
 * whichever is taller. Most methods read getParent() without a null check, so the panel must
 * already sit in a container, normally a viewport.
 */
package com.gallarel.framework.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

// this is a panel that lays out its components like a flow layout in a panel that
// can be included within a scroll pane.
public class ScrollableFlowPanel extends JPanel implements Scrollable
{

    public ScrollableFlowPanel(int align)
    {
        super(new FlowLayout(align));
    }

    public ScrollableFlowPanel(int align, int hgap, int vgap)
    {
        super(new FlowLayout(align, hgap, vgap));
    }

    @Override
    public void setLayout(java.awt.LayoutManager mgr)
    {
        // Any manager other than a FlowLayout is ignored, because the size computations cast
        // getLayout() to FlowLayout.
        if (!(mgr instanceof FlowLayout))
        {
            return;
        }
        super.setLayout(mgr);
    }

    public java.awt.Dimension getPreferredSize()
    {
        return new Dimension(computePreferredWidth(), computePreferredHeight());
    }

    public int getHeight()
    {
        // Reports at least the parent's height so the panel fills a taller viewport; with no
        // parent it reports its own height.
        int parentHeight = getParent() != null ? getParent().getHeight() : 0;
        return Math.max(super.getHeight(), parentHeight);
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        int increment;
        // One unit is 1% of the parent's extent in that direction, so a 450-pixel-tall parent
        // scrolls 4 pixels; parents under 100 pixels give 0, which is replaced by 1.
        increment = orientation == SwingConstants.VERTICAL ? getParent().getHeight() : getParent().getWidth();
        increment /= 100;
        if (increment == 0)
        {
            return 1;
        }

        return increment;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // A block scroll moves one full parent extent.
        return orientation == SwingConstants.VERTICAL ? getParent().getHeight() : getParent().getWidth();
    }

    public boolean getScrollableTracksViewportWidth()
    {
        // Tracks the viewport width only while every child fits; a single child wider than the
        // parent turns tracking off.
        int w = getParent().getWidth();
        boolean tooWide = false;
        int c = getComponentCount();
        for (int i = 0; i < c; i++)
        {
            Component comp = getComponent(i);
            Rectangle b = comp.getBounds();
            if (b.width > w)
            {
                tooWide = true;
                break;
            }
        }
        return !tooWide;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    private int computePreferredWidth()
    {
        // Starts from the parent's width, widens to the widest child, then adds one hgap: a
        // 300-pixel parent with a 350-pixel child and hgap 5 gives 355.
        int w = getParent().getWidth();
        int c = getComponentCount();

        for (int i = 0; i < c; i++)
        {
            Component comp = getComponent(i);
            Rectangle b = comp.getBounds();
            if (b.width > w)
            {
                w = b.width;
            }
        }

        w += ((FlowLayout) getLayout()).getHgap();
        return w;
    }

    private int computePreferredHeight()
    {
        int h = 0;
        int parentHeight = getParent() != null ? getParent().getHeight() : 0;
        int c = getComponentCount();

        for (int i = 0; i < c; i++)
        {
            Component comp = getComponent(i);
            Rectangle b = comp.getBounds();
            // Uses the bounds from the last layout pass, so the height follows the rows FlowLayout
            // actually produced.
            int bottom = b.y + b.height;
            if (bottom > h)
            {
                h = bottom;
            }
        }

        h += ((FlowLayout) getLayout()).getVgap();

        // Children ending at y=120 with vgap 5 inside a 400-pixel parent give 400.
        return Math.max(h, parentHeight);
    }
}

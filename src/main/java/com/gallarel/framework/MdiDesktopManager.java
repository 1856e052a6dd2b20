package com.gallarel.framework;

import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ProjectCanvas;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * MDI Desktop Manager class to manage MDI internal frames.
 */
final class MdiDesktopManager extends DefaultDesktopManager 
{
	private MDIDesktopPane desktopPane;
	
	/**
	 * Create an MDI desktop manager.
	 * @param desktopPane MDI desktop pane.
	 */
    public MdiDesktopManager(MDIDesktopPane desktopPane) 
    {
		this.desktopPane = desktopPane;
	}

    /**
     * Activate frame.
     * @param frame Internal frame.
     */
    public final void activateFrame(JInternalFrame frame) 
	{
    	super.activateFrame(frame);
    	MainDialog mainDialog = Builder.mainDialog;
    	final int i;
    	// The page list selection changes only when the frame shows a page of the listed section.
    	if ((i = getFrameIndex(frame)) >= 0)
    	{
    		mainDialog.getPageTable().getJList().setSelectedIndex(i);
    	}
    	// The frame's first content component must be a scroll pane whose view is a ProjectCanvas.
    	mainDialog.activateCanvas((ProjectCanvas) 
    			((JScrollPane) frame.getContentPane().
    			getComponent(0)).getViewport().getView());
    	Builder.mainDialog.getFrame().requestFocus();
		
	}

	/**
	 * End resizing frame.
	 * @param c Component of the desktop frame.
	 */
	public final void endResizingFrame(JComponent c)
	{
		super.endResizingFrame(c);
		updateDesktopSize();
	}

	/**
	 * End dragging frame.
	 * @param c Component of the desktop frame.
	 */
	public final void endDraggingFrame(JComponent c)
	{
		super.endDraggingFrame(c);
		updateDesktopSize();
	}

	/**
	 * Maximize frame.
	 * @param f Frame.
	 */
	public final void maximizeFrame(JInternalFrame f) 
	{
		super.maximizeFrame(f);
		MainDialog mainDialog;
		(mainDialog = Builder.mainDialog).maximizeCanvas(true);
	}
	
	/**
	 * Minimize frame.
	 * @param f Frame.
	 */
    public final void minimizeFrame(JInternalFrame f) 
    {
    	MainDialog mainDialog;
		(mainDialog = Builder.mainDialog).maximizeCanvas(false);
    	super.minimizeFrame(f);
    }    

	/**
	 * Refresh layout.
	 */
	public final void refreshLayout()
	{
		final JScrollPane scroller = getScrollPane();
		JScrollPane scroller2;
		Insets borderInsets = 
			(scroller2 = getScrollPane()) == null || scroller2.getBorder() == null
			? new Insets(0,0,0,0) 
			: getScrollPane().getBorder().getBorderInsets(scroller2);
		if (scroller != null)
		{
		    /* Amount of visible area */
			Dimension preferredSize = 
				(Dimension) scroller.getVisibleRect().getSize();

			/* Adjust for border insets */
			if (scroller.getBorder() != null) 
			{
				preferredSize.setSize(
						preferredSize.getWidth() - 
							borderInsets.left - 
							borderInsets.right,
						preferredSize.getHeight() - 
							borderInsets.top - 
							borderInsets.bottom);
			}
			/* Small buffer zone */
			preferredSize.setSize(preferredSize.getWidth() - 20,
					preferredSize.getHeight() - 20);
			desktopPane.setAllSize(0, 0);			
			scroller.invalidate();
			scroller.validate();	
	    }		
	}

	/**
	 * Get frame index from its page.
	 * @param frame Frame.
	 * @return Index of the frame inside list.
	 */
	private static int getFrameIndex(JInternalFrame frame)
	{
		int index = -1;
		// The index counts the pages before the frame's page in the section the list shows, so it
		// holds however the pages are named and ordered; a page of another section leaves -1.
		ProjectComponent page = ((ProjectCanvas) ((JScrollPane) frame.getContentPane().
				getComponent(0)).getViewport().getView()).getCurrentRendering();
		if (page != null && page.getParent() == Builder.mainDialog.getPageTable().getParentComponent())
		{
			for (ProjectComponent component : page.getParent().getSubComponents())
			{
				if (component instanceof Page)
				{
					index++;
					if (component == page)
					{
						return index;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Get a scroll pane.
	 * @return Scroll pane.
	 */
	private JScrollPane getScrollPane()
	{
		JScrollPane scroller;
		JViewport jcvp;
		// This returns null unless the desktop is the view of a viewport inside a scroll pane.
		if (desktopPane.getParent() instanceof JViewport) 
		{
		    jcvp = (JViewport) desktopPane.getParent();
		    if (jcvp.getParent() instanceof JScrollPane) 
		    {
		        scroller = (JScrollPane) jcvp.getParent();
		        return scroller;
		    }
		} 
		return null;		
	}
	
	/**
	 * Update the desktop size which is based on the size of the parent 
	 * scrollpane.
	 */
	protected final void updateDesktopSize() 
	{
		final JScrollPane scroller = getScrollPane();
		// Frame bounds are read later on the event thread, after the drag or resize has settled.
		SwingUtilities.invokeLater(new Runnable() 
		{
		    public final void run() 
		    {
		        // The loop grows the visible rectangle until it holds every frame. A frame at x =
		        // -30 with a view at x = 0, width 500, gives minx = -30 and x = 500.
		        Rectangle viewRect = scroller.getViewport().getViewRect();
		        int x = viewRect.width + viewRect.x;
		        int y = viewRect.height + viewRect.y;
		        int minx = viewRect.x;
		        int miny = viewRect.y;
		        JInternalFrame[] frames = desktopPane.getAllFrames();
		        JInternalFrame f;
		        for (int i = 0; i < frames.length; i++) 
		        {
		            if ((f = frames[i]).getX() < minx) 
		            {
		                minx = f.getX();
		            }
		            if (f.getX() + f.getWidth() > x) 
		            {
		                x = f.getX() + f.getWidth();
		            }
		            if (f.getY() < miny) 
		            {
		                miny = f.getY();
		            }
		            if (f.getY() + f.getHeight() > y) 
		            {
		                y = f.getY() + f.getHeight();
		            }
		        } 
		        // The scroll pane stays hidden while frames move, so the intermediate layouts are
		        // never painted.
		        scroller.setVisible(false);
		        // When a frame lies left of or above the origin, all frames are shifted by the
		        // same amount so the outermost one lands on 0. The view position moves too, so the
		        // visible content stays put. In the example, frames shift right by 30, the view
		        // size becomes 530 wide and the view position becomes x = 30.
		        if((minx!=0) || (miny!=0)) 
		        {
		            for (int i = 0; i < frames.length; i++) 
		            {
		            	frames[i].setLocation(
		            			frames[i].getX() - minx, 
		            			frames[i].getY() - miny);
		            }
		            JViewport vp = scroller.getViewport();
		            vp.setViewSize(new Dimension(x - minx, y - miny));
		            vp.setViewPosition(new Point(
		                    viewRect.x - minx, 
		                    viewRect.y - miny));
		            scroller.setViewport(vp);
		        }
		        desktopPane.setPreferredSize(new Dimension(x - minx, y - miny));
		        desktopPane.revalidate();
		        scroller.setVisible(true);
		    }
		});
	}
}

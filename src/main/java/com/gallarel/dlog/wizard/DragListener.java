/*
 * Turns mouse events into drag calls on a RefreshScheduler. A press records the start point. Only
 * when the pointer moves more than 5 pixels from it does the listener send startDrag with that
 * point, then dragTo on each later move, and endDrag on release.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.framework.RefreshScheduler;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Forwards mouse drags that move beyond a small threshold to the target.
 */
final class DragListener extends MouseAdapter implements MouseMotionListener
{
	private RefreshScheduler target;
	
	private Point pressPoint;
	private boolean dragging;
	
	public DragListener( RefreshScheduler target)
	{
		this.target = target;
	}
	
	@Override
	public final void mousePressed( MouseEvent e)
	{
		pressPoint = e.getPoint();
	}
	
	/**
	 * Finish the drag when the mouse is released.
	 */
	@Override
	public final void mouseReleased( MouseEvent e)
	{
		if( dragging)
		{
			target.endDrag( e.getPoint());
			
			dragging = false;
		}
	}
	
	@Override
	public final void mouseDragged( MouseEvent e)
	{
		if( ! dragging)
		{
			//Check distance dragged
			Point pt = e.getPoint();
			int dx = Math.abs( pressPoint.x - pt.x);
			int dy = Math.abs( pressPoint.y - pt.y);
			double distance = Math.sqrt( dx*dx + dy*dy);
			// A move of dx 3, dy 4 gives a distance of exactly 5, which is not above the
			// threshold, so no drag starts yet.
			if( distance > 5)
			{
				target.startDrag( pressPoint);
				dragging = true;
			}
		}
		
		if( dragging)
		{
			target.dragTo( e.getPoint());
		}
	}

	@Override
	public final void mouseExited( MouseEvent e)
	{
		// Leaving the component mid-drag clears the drop index with -1, and re-entering resumes
		// dragTo.
		if( dragging)
			target.setDropIndex( -1);
	}
	
	@Override
	public final void mouseEntered( MouseEvent e)
	{
		if( dragging)
			target.dragTo( e.getPoint());
	}
	
	@Override
	public final void mouseMoved( MouseEvent e)
	{
	}
}

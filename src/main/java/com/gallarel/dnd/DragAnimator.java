package com.gallarel.dnd;

import com.gallarel.ui.dnd.TravelBackToOrigin;

import java.awt.Point;

/**
 * Timer listener that moves the drag image back from where a failed drop ended to where the drag
 * started, then clears and hides the glass pane.
 */
public class DragAnimator extends TravelBackToOrigin
{
	public DragAnimator(GlassPane pane, Point start, Point target)
	{
		super(pane, start, target);
	}
}

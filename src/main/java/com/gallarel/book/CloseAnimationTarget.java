package com.gallarel.book;

import java.awt.Container;
import java.awt.Dimension;

import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * Shrinks a preview popup to nothing (the close animator runs backward, so the fraction falls
 * from 1 to 0) and takes it off its overlay, which hides itself when the animation ends.
 */
final class CloseAnimationTarget
extends TimingTargetAdapter
{
private PagePreviewPanel panel;
private Dimension savedSize;

CloseAnimationTarget(PagePreviewPanel panel)
{
	this.panel = panel;
}

public final void timingEvent(float fraction)
{
	Dimension current = new Dimension();
	current.width = Math.round(savedSize.width * fraction);
	current.height = Math.round(savedSize.height * fraction);
	panel.setSize(current);
	panel.repaint();
}

public final void begin()
{
	savedSize = panel.getSize();
	panel.setChildrenVisible(false);
}

public final void end()
{
	Container parent = panel.getParent();
	if (parent != null)
	{
		parent.remove(panel);
	}
}
}

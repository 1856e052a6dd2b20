/*
 * Turns clicks on the preview panel's up and down arrow labels into previous and next page flips,
 * bounded by the flipper's index.
 */
package com.gallarel.book;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles clicks on the up and down arrows.
 */
final class ArrowClickListener
extends MouseAdapter
{
private PagePreviewPanel owner;

ArrowClickListener(PagePreviewPanel owner)
{
	this.owner = owner;
}

public final void mouseClicked(MouseEvent e)
{
	if (e.getSource() == owner.downArrow)
	{
	 // Down advances only while the index is below pageCount - 1, which is 3 once the panel is
	 // built.
	 if (owner.pageFlipper.getCurrentIndex() < owner.pageCount - 1)
	 {
	  owner.pageFlipper.showNext();
	 }
	}
	else if (e.getSource() == owner.upArrow)
	{
	 if (owner.pageFlipper.getCurrentIndex() >= 0)
	 {
	  owner.pageFlipper.showPrevious();
	 }
	}
}
}

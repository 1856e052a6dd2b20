/*
 * Turns clicks on the back cover panel's up and down arrows into previous and next flips, bounded
 * by the flipper index.
 */
package com.gallarel.book;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PreviousNextClickListener
extends MouseAdapter
{
private BackCoverPreviewPanel owner;

PreviousNextClickListener(BackCoverPreviewPanel owner)
{
	this.owner = owner;
}

public final void mouseClicked(MouseEvent e)
{
	if (e.getSource() == owner.downArrow)
	{
	 // Down advances only while the index is below the owner's pageCount - 1.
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

/*
 * Close button listener that passes the click to the preview panel, which starts its close
 * animator.
 */
package com.gallarel.book;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PagePreviewCloseListener
implements ActionListener
{
private PagePreviewPanel owner;

PagePreviewCloseListener(PagePreviewPanel owner)
{
	this.owner = owner;
}

public final void actionPerformed(ActionEvent e)
{
	owner.playCloseAnimation();
}
}

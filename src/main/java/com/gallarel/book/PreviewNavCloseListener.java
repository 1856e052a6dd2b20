/*
 * Close button listener that passes the click to the back cover preview panel, which starts its
 * close animation.
 */
package com.gallarel.book;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviewNavCloseListener
implements ActionListener
{
private BackCoverPreviewPanel owner;

PreviewNavCloseListener(BackCoverPreviewPanel owner)
{
	this.owner = owner;
}

public final void actionPerformed(ActionEvent e)
{
	owner.playCloseAnimation();
}
}

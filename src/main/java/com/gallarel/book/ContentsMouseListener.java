/*
 * Treats a double click as OK only while the OK button is enabled, so a double click accepts
 * exactly what OK would.
 */
package com.gallarel.book;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a page confirms it.
 */
final class ContentsMouseListener
extends MouseAdapter
{
private ContentsDialog dialog;

ContentsMouseListener(ContentsDialog dialog)
{
	this.dialog = dialog;
}

public final void mouseClicked(MouseEvent e)
{
	if (e.getClickCount() == 2 && dialog.okButton.isEnabled())
	{
		dialog.confirm();
	}
}
}

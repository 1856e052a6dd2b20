/*
 * Button listener that sets its ConfirmDialog's confirmed flag to true and then hides that dialog.
 */
package com.gallarel.book;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener
implements ActionListener
{
private ConfirmDialog dialog;

DialogCloseListener(ConfirmDialog dialog)
{
	this.dialog = dialog;
}

public final void actionPerformed(ActionEvent e)
{
	dialog.confirmed = true;
	dialog.setVisible(false);
}
}

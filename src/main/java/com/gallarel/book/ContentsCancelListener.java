/*
 * Hands a click on Cancel to the contents dialog's cancel, the same call that Escape makes.
 */
package com.gallarel.book;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ContentsCancelListener
implements ActionListener
{
private ContentsDialog dialog;

ContentsCancelListener(ContentsDialog dialog)
{
	this.dialog = dialog;
}

public final void actionPerformed(ActionEvent e)
{
	dialog.cancel();
}
}

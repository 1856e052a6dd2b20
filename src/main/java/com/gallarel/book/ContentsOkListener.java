/*
 * Hands a click on OK to the contents dialog's confirm, the same call a double click makes.
 */
package com.gallarel.book;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ContentsOkListener
implements ActionListener
{
private ContentsDialog dialog;

ContentsOkListener(ContentsDialog dialog)
{
	this.dialog = dialog;
}

public final void actionPerformed(ActionEvent e)
{
	dialog.confirm();
}
}

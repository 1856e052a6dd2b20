/*
 * Bound as an action, it calls the contents dialog's cancel, the same call the Cancel button's
 * listener makes.
 */
package com.gallarel.book;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape closes the dialog without a selection.
 */
final class ContentsEscapeAction
extends AbstractAction
{
private ContentsDialog dialog;

ContentsEscapeAction(ContentsDialog dialog)
{
	this.dialog = dialog;
}

public final void actionPerformed(ActionEvent e)
{
	dialog.cancel();
}
}

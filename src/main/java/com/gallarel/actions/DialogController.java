package com.gallarel.actions;

import com.gallarel.dlog.ProgressDialog;

import javax.swing.SwingUtilities;

/**
 * Keeps a progress dialog on screen until it is cancelled: a hidden dialog is shown again
 * unless the controller has been marked hidden, which a cancel does.
 *
**/

final class DialogController
{
	ProgressDialog dialog;
	boolean hidden;

	DialogController(ProgressDialog dialog)
	{
		this.dialog = dialog;
		dialog.addComponentListener(new ComponentHideListener(this));
		dialog.addCancelListener(new CompletionListener(this));
	}

	void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * Brings the dialog in line with the hidden mark.
	 */
	void refresh()
	{
		if (hidden)
			dialog.setVisible(false);
		else
			SwingUtilities.invokeLater(new VisibilityRunnable(this));
	}
}

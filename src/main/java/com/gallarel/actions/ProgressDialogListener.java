package com.gallarel.actions;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Shows the movie task's progress dialog again when it gets hidden while the task still runs:
 * before it is cancelled and before the finished task disposes of the dialog.
 *
**/

final class ProgressDialogListener extends ComponentAdapter
{
	private MovieCreationTask owner;

	ProgressDialogListener(MovieCreationTask owner)
	{
		this.owner = owner;
	}

	@Override
	public final void componentHidden(ComponentEvent event)
	{
		if (!owner.cancelled && owner.progressDialog.isDisplayable())
			owner.progressDialog.setVisible(true);
	}
}

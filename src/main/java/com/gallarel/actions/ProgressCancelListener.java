package com.gallarel.actions;

import com.gallarel.dlog.CancelEvent;
import com.gallarel.dlog.CancelListener;

/**
 * Marks the movie task as cancelled when its progress dialog is cancelled. The task then skips
 * the export and shows no success message.
 *
**/

final class ProgressCancelListener implements CancelListener
{
	private MovieCreationTask owner;

	ProgressCancelListener(MovieCreationTask owner)
	{
		this.owner = owner;
	}

	public final void cancelRequest(CancelEvent event)
	{
		owner.cancelled = true;
	}
}

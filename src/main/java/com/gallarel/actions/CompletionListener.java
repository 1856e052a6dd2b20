package com.gallarel.actions;

import com.gallarel.dlog.CancelEvent;
import com.gallarel.dlog.CancelListener;

/**
 * Listens for the cancel event, then marks the owner as hidden
 * and refreshes it.
 *
**/

final class CompletionListener implements CancelListener
{
	private DialogController owner;

	CompletionListener(DialogController owner)
	{
		this.owner = owner;
	}
	
	public final void cancelRequest(CancelEvent event)
	{
		// hidden is set before refresh, so a hide during refresh is not undone by
		// ComponentHideListener.
		owner.setHidden(true);
		
		owner.refresh();
	}
}

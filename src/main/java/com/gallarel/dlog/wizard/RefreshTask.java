package com.gallarel.dlog.wizard;

import com.gallarel.util.BackgroundTask;

import java.awt.Component;

/**
 * Runs a background task to refresh the media device when it changes (either
 * because the user re-selects the device or because they clicked Refresh).
 */
public final class RefreshTask extends BackgroundTask
{
	/**
	 * Page whose media list is reloaded. The component passed to super is separate.
	 */
	private OutputOptionsPage owner;
	
	public RefreshTask( OutputOptionsPage owner, Component c)
	{
		super( c);
		this.owner = owner;
	}
	
	@Override
	protected final void work()
	{
		owner.populateMedia();
	}

	@Override
	protected final void onDone()
	{
		//Nothing to do here
	}
}

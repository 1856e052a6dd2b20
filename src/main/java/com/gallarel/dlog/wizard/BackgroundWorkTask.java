package com.gallarel.dlog.wizard;

import com.gallarel.util.BackgroundTask;

import java.awt.Component;

/**
 * Runs the page's work on a background thread.
 */
public final class BackgroundWorkTask extends BackgroundTask
{
	private DvdOptionsPage page;
	
	public BackgroundWorkTask( DvdOptionsPage page, Component parent)
	{
		super( parent);
		this.page = page;
	}

	@Override
	protected final void work()
	{
		// Runs in the task's work phase; the task has nothing to do on completion.
		page.populateSpeeds();
	}

	@Override
	protected final void onDone()
	{
		//Nothing to do when done
	}
}

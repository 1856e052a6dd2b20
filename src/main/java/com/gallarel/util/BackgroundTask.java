package com.gallarel.util;

import java.awt.Component;

/**
 * A SwingWorkerVariant whose subclasses give their background step and their closing step under
 * one of the pairs of names below: work/onDone, doWork/done, doPrint/cleanup, build/finish,
 * runInBackground/onComplete (close is a closing step too). start, execute and startTask run the
 * task; getWork() instead hands the background step to a caller that runs it itself and then
 * calls finish().
 */
public abstract class BackgroundTask extends SwingWorkerVariant
{
	public BackgroundTask(Component parent)
	{
		super(parent);
	}

	@Override
	protected final void doNonUILogic()
	{
		work();
		doWork();
		doPrint();
		build();
		runInBackground();
	}

	@Override
	protected final void doUIUpdateLogic()
	{
		finish();
	}

	public void execute()
	{
		start();
	}

	public void startTask()
	{
		start();
	}

	/**
	 * The background step, to be run by the caller.
	 */
	public Runnable getWork()
	{
		return new Runnable() {
			public void run()
			{
				doNonUILogic();
			}
		};
	}

	/**
	 * The closing step; runs on the event thread after the background step.
	 */
	public void finish()
	{
		onDone();
		done();
		close();
		cleanup();
		onComplete();
	}

	protected void work()
	{
	}

	protected void doWork()
	{
	}

	protected void doPrint()
	{
	}

	protected void build()
	{
	}

	protected void runInBackground()
	{
	}

	protected void onDone()
	{
	}

	protected void done()
	{
	}

	protected void close()
	{
	}

	protected void cleanup()
	{
	}

	protected void onComplete()
	{
	}
}

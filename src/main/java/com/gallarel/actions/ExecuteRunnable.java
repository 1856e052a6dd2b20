/*
 * Adapts an action to Runnable, so its execute can run wherever a Runnable is expected.
 */
package com.gallarel.actions;

/**
 * Runs the owner action's execute.
 *
**/

final class ExecuteRunnable implements Runnable
{
	private AbstractAppAction owner;

	ExecuteRunnable(AbstractAppAction owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		// The int that execute returns is discarded, since run returns nothing.
		owner.execute();
	}
}

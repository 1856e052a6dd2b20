package com.gallarel.actions;

/**
 * Makes the movie task's progress dialog visible.
 *
**/

final class ProgressDialogShower implements Runnable
{
	private MovieCreationTask owner;

	ProgressDialogShower(MovieCreationTask owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.progressDialog.setVisible(true);
	}
}

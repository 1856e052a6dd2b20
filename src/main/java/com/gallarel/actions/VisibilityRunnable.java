/*
 * A Runnable that, when run, makes the dialog of the given DialogController visible.
 */
package com.gallarel.actions;

/**
 * Makes the owner's dialog visible.
 *
**/

final class VisibilityRunnable implements Runnable
{
	private DialogController owner;

	VisibilityRunnable(DialogController owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		owner.dialog.setVisible(true);
	}
}

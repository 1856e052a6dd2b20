/*
 * On each action event, starts a new RefreshTask, whose work step calls the owner page's
 * populateMedia.
 */
package com.gallarel.dlog.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RescanActionListener implements ActionListener
{
	private OutputOptionsPage owner;
	
	RescanActionListener( OutputOptionsPage owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed( ActionEvent e)
	{
		RefreshTask task = new RefreshTask( owner, owner);
		task.start();
	}
}

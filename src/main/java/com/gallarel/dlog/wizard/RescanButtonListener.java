/*
 * Starts a new BackgroundWorkTask for the DVD options page each time its refresh button is
 * pressed.
 */
package com.gallarel.dlog.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RescanButtonListener implements ActionListener
{
	private DvdOptionsPage page;

	RescanButtonListener(DvdOptionsPage wizardPage) {
		page = wizardPage;
	}

	public final void actionPerformed(ActionEvent event)
	{
		new BackgroundWorkTask(page, page).execute();
	}
}

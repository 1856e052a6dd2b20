/*
 * Forwards every action event to its ImageOptionsPanel's refresh method, ignoring the event's
 * contents.
 */
package com.gallarel.textart.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener
{
	private ImageOptionsPanel owner;

	RefreshActionListener(ImageOptionsPanel owner)
	{
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		owner.refresh();
	}
}

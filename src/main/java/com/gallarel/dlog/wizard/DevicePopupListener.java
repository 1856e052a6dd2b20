package com.gallarel.dlog.wizard;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Update the media device list when the combo is bumped
 */
final class DevicePopupListener implements PopupMenuListener
{
	private OutputOptionsPage owner;
	
	DevicePopupListener( OutputOptionsPage owner)
	{
		this.owner = owner;
	}

	public final void popupMenuCanceled( PopupMenuEvent e)
	{
	}

	public final void popupMenuWillBecomeInvisible( PopupMenuEvent e)
	{
	}

	/**
	 * Refresh the list of available CD/DVD devices before the device combo
	 * popup is actually shown.
	 */
	public final void popupMenuWillBecomeVisible( PopupMenuEvent e)
	{
		// Runs each time the popup opens, before it is shown. The other two popup events are
		// ignored.
		owner.refreshDevices();
	}
}

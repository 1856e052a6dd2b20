/*
 * Calls refreshSpeeds each time the speed combo's popup is about to open, so the list shows the
 * drive's current speeds; cancel and close events do nothing.
 */
package com.gallarel.dlog.wizard;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class SpeedPopupListener implements PopupMenuListener
{
	private DvdOptionsPage page;

	SpeedPopupListener(DvdOptionsPage wizardPage)
	{
		page = wizardPage;
	}

	public final void popupMenuCanceled(PopupMenuEvent event)
	{
	}

	public final void popupMenuWillBecomeInvisible(PopupMenuEvent event)
	{
	}

	public final void popupMenuWillBecomeVisible(PopupMenuEvent event)
	{
		page.refreshSpeeds();
	}
}

/*
 * Turns the burn-mode radio's item events into enabling or disabling the DVD page's drive combo,
 * speed combo, refresh button and verify box, so those controls are usable only while burning is
 * chosen.
 */
package com.gallarel.dlog.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BurnModeListener implements ItemListener
{
	private DvdOptionsPage page;
	
	BurnModeListener(DvdOptionsPage wizardPage)
	{
		page = wizardPage;
	}

	public final void itemStateChanged(ItemEvent e) {
		// Events that arrive while deviceCombo is still null are ignored, so no control is touched
		// before the page has built it.
		if (page.deviceCombo == null)
			return;
		if (e.getStateChange() == ItemEvent.SELECTED) {
			page.deviceCombo.setEnabled(true);
			page.loadSpeeds.setEnabled(true);
			page.refreshButton.setEnabled(true);
			page.verifyCheck.setEnabled(true);
		} else if (e.getStateChange() == ItemEvent.DESELECTED) {
			page.deviceCombo.setEnabled(false);
			page.loadSpeeds.setEnabled(false);
			page.refreshButton.setEnabled(false);
			page.verifyCheck.setEnabled(false);
		}
	}
}

/*
 * Ties the owner page's device combo, speed combo, refresh button and verify box to an item's
 * selection state: selecting enables all four, and deselecting disables them.
 */
package com.gallarel.dlog.wizard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the device controls when the item is selected and disables them
 * when it is deselected.
 */
final class EnableOnSelectListener implements ItemListener
{
	private OutputOptionsPage owner;
	
	EnableOnSelectListener( OutputOptionsPage owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged( ItemEvent e)
	{		
		// While the device combo is still null, the event is ignored and none of the four controls
		// is touched.
		if( owner.deviceCombo == null)
			return;
		
		if( e.getStateChange() == ItemEvent.SELECTED)
		{
			owner.deviceCombo.setEnabled( true);
			owner.speedCombo.setEnabled( true);
			owner.refreshButton.setEnabled( true);
			owner.verifyBox.setEnabled( true);
		}
		else if( e.getStateChange() == ItemEvent.DESELECTED)
		{
			owner.deviceCombo.setEnabled( false);
			owner.speedCombo.setEnabled( false);
			owner.refreshButton.setEnabled( false);
			owner.verifyBox.setEnabled( false);
		}
	}
}

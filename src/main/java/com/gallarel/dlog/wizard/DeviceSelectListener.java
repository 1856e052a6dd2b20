/*
 * Reacts to each change in the drive combo. On the useStarBurn path it opens a burner for the
 * selected DeviceInfo and gives it to the page and its speed renderer. On every path it then
 * starts a BackgroundWorkTask for the page.
 */
package com.gallarel.dlog.wizard;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.util.BurnUtils;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.UiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeviceSelectListener implements ActionListener
{
	private DvdOptionsPage page;

	DeviceSelectListener(DvdOptionsPage wizardPage)
	{
		page = wizardPage;
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (UiUtils.useStarBurn()) {
			DeviceInfo device = (DeviceInfo)page.deviceCombo.getSelectedItem();
			try {
				page.burner = BurnUtils.openBurner(device);
				page.speedRenderer.setBurner(page.burner);
			}
			catch (JStarBurnException ex) {
				// A failed open is reported, page.burner keeps its earlier value, and the task
				// below still runs.
				ErrorReporter.report(ex);
			}
		}
		new BackgroundWorkTask(page, page).execute();
	}
}

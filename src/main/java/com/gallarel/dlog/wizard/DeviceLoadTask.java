/*
 * Fills the DVD page's drive list as a BackgroundTask while a progress overlay is shown. doWork
 * lists drives either with BurnUtils.listDevices(DeviceType.DVD) or with
 * BurnUtils.listDeviceEntries, as UiUtils.useStarBurn() decides, and adds each one to deviceCombo.
 * It then loads speeds if any drive was found. done stops the overlay that
 * DvdOptionsPage.renderingPage added and takes it off the layered pane.
 */
package com.gallarel.dlog.wizard;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.framework.gallery.ProgressOverlay;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.BurnUtils;
import com.gallarel.util.DeviceEntry;
import com.gallarel.util.DeviceType;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.UiUtils;

import java.awt.Component;
import java.util.List;

import javax.swing.JLayeredPane;

final class DeviceLoadTask extends BackgroundTask {
	
	private ProgressOverlay progressPanel;
	private DvdOptionsPage page;
	
	DeviceLoadTask(final DvdOptionsPage wizardPage, Component parent, final ProgressOverlay panel) {
		super(parent);
		page = wizardPage;
		progressPanel = panel;
	}

	@Override
	protected final void doWork() {
		if (UiUtils.useStarBurn()) {
			try	{
				List<DeviceInfo> devices = BurnUtils.listDevices(DeviceType.DVD);
				for (DeviceInfo info : devices) 
					page.deviceCombo.addItem(info);
			}
			catch (JStarBurnException ex)
			{
				// The error is reported and doWork ends before populateSpeeds, so the speed list
				// stays as it was.
				ErrorReporter.report(ex);
				return;
			}
		} else {
			List<DeviceEntry> devices = BurnUtils.listDeviceEntries();
			for (DeviceEntry entry : devices) 
				page.deviceCombo.addItem(entry);
		}
		// Adding the first drive to the empty combo selects it, which fires DeviceSelectListener
		// and opens page.burner; populateSpeeds needs that burner on the useStarBurn path.
		if (page.deviceCombo.getItemCount() > 0)
			page.populateSpeeds();
	}

	@Override
	protected final void done() {
		progressPanel.stopAnimation();
		// The overlay is removed from the same layered pane it was added to, and the repaint
		// clears the area it covered.
		JLayeredPane layeredPane = page.getRootPane().getLayeredPane();
		layeredPane.remove(progressPanel);
		layeredPane.repaint();
	}

}

package com.gallarel.dlog.wizard;

import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.framework.gallery.ProgressOverlay;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.BurnUtils;
import com.gallarel.util.DeviceType;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.UiUtils;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLayeredPane;

/**
 *  Loads the device list in a worker thread.
 */
final class CdDeviceLoadTask extends BackgroundTask
{
	private ProgressOverlay progress;
	private OutputOptionsPage owner;
	
	CdDeviceLoadTask( OutputOptionsPage owner, Component parent, ProgressOverlay progress)
	{
		super( parent);
		this.owner = owner;
		this.progress = progress;
	}

	@Override
	protected final void work()
	{
		if( UiUtils.isWindows())
		{
			try 
			{
				// Windows lists CD devices through the burner library; other platforms list drives
				// instead.
				List devices = BurnUtils.getDevices( DeviceType.CD);
				for( Iterator itr = devices.iterator();itr.hasNext();)
					owner.deviceCombo.addItem( itr.next());				
			} 
			catch( JStarBurnException e) 
			{
				ErrorReporter.report( e);
				// Returning here skips populateMedia, so the speeds are not filled after a listing
				// failure.
				return;
			}
		}
		else
		{
			List devices = BurnUtils.getDrives();
			for( Iterator itr = devices.iterator();itr.hasNext();)
				owner.deviceCombo.addItem( itr.next());
		}
		
		//If we have any burners available, fill in the list of speeds
		if( owner.deviceCombo.getItemCount() > 0)
		{
			// With no devices found, the media list is left untouched.
			owner.populateMedia();
		}
	}
	
	/**
	 * Remove the progress overlay once loading is done.
	 */
	@Override
	protected final void onDone()
	{
		//Dismiss the progress overlay view
		progress.dismiss();
		// The overlay is also removed from the layered pane, and the pane is repainted to clear
		// the area it covered.
		JLayeredPane lp = owner.getRootPane().getLayeredPane();
		lp.remove( progress);
		lp.repaint();
	}
}

package com.gallarel.dlog.wizard;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.util.BurnUtils;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.UiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * If a device was selected in the device combo, create a new Burner instance 
 * for that device.  This allows the burn speed combo to reflect the speeds 
 * supported by the burner.
 *  
 */
final class CdDeviceSelectListener implements ActionListener
{
	private OutputOptionsPage owner;
	
	CdDeviceSelectListener( OutputOptionsPage owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed( ActionEvent e)
	{
		// A burner is only created on Windows. Elsewhere the speed renderer keeps whatever burner
		// it already had.
		if( UiUtils.isWindows())
		{
			DeviceInfo info = (DeviceInfo) owner.deviceCombo.getSelectedItem();
			
			//Create a burner for the device and attach to its speed renderer
			try 
			{
				owner.burner = BurnUtils.createBurner( info);
				owner.speedRenderer.setBurner( owner.burner);
			} 
			catch( JStarBurnException e1) 
			{
				ErrorReporter.report( e1);
			}			
		}
		
		//Update the speeds combo only
		RefreshTask task = new RefreshTask( owner, owner);
		task.start();
	}
}

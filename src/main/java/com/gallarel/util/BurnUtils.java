package com.gallarel.util;

import java.util.ArrayList;
import java.util.List;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.rocketdivision.jstarburn.JStarBurnException;

/**
 * The disc burner helpers under the names some callers use; the work is done by BurnerUtility.
 * On Windows the burning library's devices are used, on macOS the drives drutil reports.
 */
public class BurnUtils extends BurnerUtility
{
	public static String ERASE_KEY = ERASE_DISC_KEY;

	/** Set in the wizard data when the user chose not to erase a disc that is not blank. */
	public static String NO_ERASE_KEY = "noEraseDiscKey";

	public static List<DeviceInfo> listDevices(DeviceType type) throws JStarBurnException
	{
		return findRecorders(type.toMediaType());
	}

	public static List<DeviceInfo> getDevices(DeviceType type) throws JStarBurnException
	{
		return findRecorders(type.toMediaType());
	}

	public static List<DeviceEntry> listDeviceEntries()
	{
		return toEntries(getMacRecorders(OPTICAL_MEDIA_TYPE.DVD));
	}

	public static List<DeviceEntry> getDrives()
	{
		return toEntries(getMacRecorders(OPTICAL_MEDIA_TYPE.CD));
	}

	private static List<DeviceEntry> toEntries(List<MacRecorder> recorders)
	{
		List<DeviceEntry> entries = new ArrayList<DeviceEntry>(recorders.size());
		for (MacRecorder recorder : recorders)
			entries.add(new DeviceEntry(recorder.element));
		return entries;
	}

	public static JStarBurnBurnerGrabber openBurner(DeviceInfo device) throws JStarBurnException
	{
		return attachToDevice(device);
	}

	public static JStarBurnBurnerGrabber createBurner(DeviceInfo device) throws JStarBurnException
	{
		return attachToDevice(device);
	}

	public static List<Integer> getWriteSpeeds(JStarBurnBurnerGrabber burner) throws JStarBurnException
	{
		return getAvailableSpeedsInKbps(burner);
	}

	/**
	 * The write speed as an x factor of the disc in the drive.
	 */
	public static int getWriteSpeed(JStarBurnBurnerGrabber burner, int speedInKbps) throws JStarBurnException
	{
		return getSpeedXFromKbps(burner, speedInKbps);
	}

	public static void ejectBurner(JStarBurnBurnerGrabber burner) throws JStarBurnException
	{
		ejectDisc(burner);
	}

	public static void ejectDevice(DeviceEntry device)
	{
		ejectDisc(device);
	}

	public static void eraseDisc(JStarBurnBurnerGrabber burner) throws JStarBurnException
	{
		burner.eraseDisc(0);
	}

	public static void eraseDeviceDisc(DeviceEntry device)
	{
		String[] list = { "drutil", "-drive", device.getDeviceId(), "erase", "quick" };
		ShellUtil.execCommand(list, new StringBuffer(), null, null, PROGRESS_NONE, false);
	}
}

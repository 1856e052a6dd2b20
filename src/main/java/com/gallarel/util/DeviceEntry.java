package com.gallarel.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A macOS disc drive as drutil reports it, under the names some callers use: a
 * BurnerUtility.MacRecorder. The drive is named to drutil by its product name (getDeviceId).
 */
public class DeviceEntry extends BurnerUtility.MacRecorder
{
	public DeviceEntry(Element element)
	{
		super(element);
	}

	public String getDeviceId()
	{
		return getProduct();
	}

	public String getLabel()
	{
		return getName();
	}

	public ArrayList<ArrayList<String>> getSpeeds()
	{
		return getWriteSpeeds();
	}

	/**
	 * The drive's status as drutil writes it (XML); empty when drutil gives nothing.
	 */
	public String getInfoXml()
	{
		return statusXml(getDeviceId());
	}

	/**
	 * The mediaInfo element of the disc in the drive, or null when the status cannot be read.
	 */
	public static Element getMediaInfo(String deviceId)
	{
		return parseInfo(statusXml(deviceId));
	}

	/**
	 * The mediaInfo element of a drive status written by drutil, or null when the text is not
	 * such a status.
	 */
	public static Element parseInfo(String statusXml)
	{
		try
		{
			Document doc = new SAXBuilder().build(new StringReader(statusXml));
			Element status = doc.getRootElement().getChild("statusfordevice");
			if (status == null || status.getChild("deviceStatus") == null)
				return null;
			return status.getChild("deviceStatus").getChild("mediaInfo");
		}
		catch (JDOMException e)
		{
			BurnerUtility.logger.error(e);
		}
		catch (IOException e)
		{
			BurnerUtility.logger.error(e);
		}
		return null;
	}

	private static String statusXml(String deviceId)
	{
		String[] list = { "drutil", "-drive", deviceId, "status", "-xml" };
		StringBuffer sb = new StringBuffer();
		ShellUtil.execCommand(list, sb, null, null, BurnerUtility.PROGRESS_NONE, false);
		return sb.toString();
	}
}

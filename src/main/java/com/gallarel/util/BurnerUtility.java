/*
 * Finds optical recorders and reads their write speeds and media type in two ways. One way uses
 * the JStarBurn library: it scans devices, attaches to a device, and reads its disc information.
 * The other runs `drutil` with XML output and parses the result with JDOM into MacRecorder
 * wrappers. On the `drutil` path, empty output or XML that fails to parse is logged and gives an
 * empty list or a null document instead of an exception. MacRecorder keeps the parsed per-device
 * element and runs `drutil` again on every status request, naming the drive by its product name.
 */
package com.gallarel.util;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.rocketdivision.jstarburn.DiscInfo;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.rocketdivision.jstarburn.JStarBurnCallBack;
import com.rocketdivision.jstarburn.JStarBurnException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

@SuppressWarnings("unchecked")
public class BurnerUtility
{
	static Logger logger = Logger.getLogger(BurnerUtility.class);

	public static enum PROJECT_TYPE
	{
		INTERACTIVE, DVD
	};

	public static enum OPTICAL_MEDIA_TYPE
	{
		CD, DVD, BLURAY
	};

	/**
	 * Passed as the progress argument to ShellUtil.execCommand in every `drutil` call in this
	 * class.
	 */
	public static int PROGRESS_NONE = 0;

	public static String ERASE_DISC_KEY = "eraseDiscKey";

	public static String PROJECT_TYPE_KEY = "projectTypeKey";

	/**
	 * Returns the same list that scanDevices produced, with the non-writers removed in place, so
	 * the result is empty when no drive can write the requested media. DVD counts a drive as
	 * writable if either of the two DVD write flags is set.
	 */
	public static List<DeviceInfo> findRecorders(OPTICAL_MEDIA_TYPE opticalMediaType) throws JStarBurnException
	{
		logger.debug("Looking for optical devices...");
		List<DeviceInfo> list = JStarBurnBurnerGrabber.scanDevices();
		Iterator<DeviceInfo> it = list.iterator();
		while (it.hasNext())
		{
			DeviceInfo deviceInfo = it.next();
			boolean writable = false;
			switch (opticalMediaType)
			{
				case CD:
					writable = deviceInfo.isCDRWrite();
					break;
				case BLURAY:
					writable = deviceInfo.isBDRWrite();
					break;
				case DVD:
					writable = deviceInfo.isDVDRWrite() || deviceInfo.isDVDPLUSRWrite();
					break;
			}
			// The guard skips building the concatenated messages when debug logging is off.
			if (logger.isDebugEnabled())
			{
				logger.debug("Found device: " + deviceInfo.getDeviceName() + " " + deviceInfo.getProductId() + " " + (writable ? "burner" : "reader") + "\n");
				logger.debug("Revision " + deviceInfo.getProductRevisionLevel());
			}
			if (!writable)
			{
				// Removing through the iterator keeps the loop valid; calling list.remove inside
				// the loop would make the next it.next() throw ConcurrentModificationException.
				it.remove();
			}
		}
		return list;
	}

	/* Mac OS Version */

	public static List<MacRecorder> getMacRecorders(OPTICAL_MEDIA_TYPE opticalMediaType)
	{
		// Adds one MacRecorder for each infofordevice child of the root element. Stays empty when
		// `drutil` prints nothing or its output fails to parse.
		List<MacRecorder> macRecorders = new ArrayList<MacRecorder>();
		String[] list = { "drutil", "info", "-xml" };
		StringBuffer sb = new StringBuffer();
		ShellUtil.execCommand(list, sb, null, null, PROGRESS_NONE, false);
		if (sb.length() > 0)
		{
			try
			{
				BufferedReader input = new BufferedReader(new StringReader(sb.toString()));
				SAXBuilder parser = new SAXBuilder();
				Document doc = parser.build(input);
				Element root = doc.getRootElement();
				// JDOM returns an untyped List here; the class-level unchecked suppression covers
				// the raw iteration and casts.
				List infoOfDevice = root.getChildren("infofordevice");
				for (Iterator it = infoOfDevice.iterator(); it.hasNext();)
				{
					Element machRecorderElement = (Element) it.next();
					macRecorders.add(new MacRecorder(machRecorderElement));
				}
			}
			catch (JDOMException | IOException e)
			{
				// A parse failure happens before any recorder is added, so the caller gets an
				// empty list, not a partial one.
				logger.error(e);
			}
		}
		return macRecorders;
	}

	/**
	 * Wraps one infofordevice element and reads values from it on each getter call. The getters do
	 * no null checks, because JDOM getChild returns null for a missing child, so a missing child
	 * surfaces as a NullPointerException.
	 */
	public static class MacRecorder
	{
		protected Element element;

		public MacRecorder(Element element)
		{
			this.element = element;
		}

		public String getIOPath()
		{
			Element deviceInfo = element.getChild("deviceInfo");
			return deviceInfo.getChildTextTrim("ioRegistryEntryPath");
		}

		public String getName()
		{
			Element device = element.getChild("device");
			return device.getAttributeValue("name");
		}

		/**
		 * This product name is what the status and eject commands pass after `-drive` to select
		 * the drive.
		 */
		public String getProduct()
		{
			Element device = element.getChild("device");
			Element product = device.getChild("product");
			return product.getAttributeValue("name");
		}

		public String getLocation()
		{
			Element deviceinfo = element.getChild("deviceInfo");
			Element interconnectLocation = deviceinfo.getChild("interconnectLocation");
			return interconnectLocation.getAttributeValue("value");
		}

		/**
		 * Starts a new `drutil status` process on every call and keeps nothing. Returns null when
		 * the output is empty or is not well-formed XML.
		 */
		public Document getStatusDocument()
		{
			Document statusDoc = null;
			String[] list = { "drutil", "-drive", getProduct(), "status", "-xml" };
			StringBuffer sb = new StringBuffer();
			ShellUtil.execCommand(list, sb, null, null, PROGRESS_NONE, false);
			if (sb.length() > 0)
			{
				try
				{
					BufferedReader input = new BufferedReader(new StringReader(sb.toString()));
					SAXBuilder parser = new SAXBuilder();
					statusDoc = parser.build(input);
				}
				catch (JDOMException | IOException e)
				{
					logger.error(e);
				}
			}
			return statusDoc;
		}

		/**
		 * A null document is rejected explicitly. A present document without a mediaInfo element
		 * under deviceStatus gives null.
		 */
		public Element getMediaInfo(Document statusDoc) throws NullPointerException
		{
			if (statusDoc == null)
			{
				throw new NullPointerException("statusDoc cannot be null");
			}
			Element mediaInfo = null;
			Element root = statusDoc.getRootElement();
			Element status = root.getChild("statusfordevice");
			Element deviceStatus = status.getChild("deviceStatus");
			mediaInfo = deviceStatus.getChild("mediaInfo");
			return mediaInfo;
		}

		protected String getMediaClass(Element mediaInfo)
		{
			Element mediaClass = mediaInfo.getChild("mediaClass");
			return mediaClass.getAttributeValue("value");
		}

		/**
		 * Each row is [speed value attribute, x-factor attribute]. A null status document gives an
		 * empty list. A missing mediaInfo gives the single row ["0", "0x"]. Rows come back in
		 * reverse document order: speeds listed A, B, C return as C, B, A. With no burnSpeed
		 * children the result is one empty row, so it is never empty once media info exists.
		 */
		public ArrayList<ArrayList<String>> getWriteSpeeds()
		{
			ArrayList<ArrayList<String>> writeSpeeds = new ArrayList<ArrayList<String>>();
			Document statusDoc = getStatusDocument();
			if (statusDoc != null)
			{
				Element mediaInfo = getMediaInfo(statusDoc);
				if (mediaInfo == null)
				{
					ArrayList<String> row = new ArrayList<String>();
					row.add("0");
					row.add("0x");
					writeSpeeds.add(row);
				}
				else
				{
					String xFactorName = "cdXFactor";
					// The case-insensitive match means "dvd" also selects dvdXFactor. Every other
					// media class reads cdXFactor.
					if (getMediaClass(mediaInfo).equalsIgnoreCase("DVD"))
					{
						xFactorName = "dvdXFactor";
					}
					Element burnSpeedList = mediaInfo.getChild("burnSpeedList");
					List burnSpeeds = burnSpeedList.getChildren("burnSpeed");
					for (Iterator it = burnSpeeds.iterator(); it.hasNext();)
					{
						Element burnSpeed = (Element) it.next();
						ArrayList<String> row = new ArrayList<String>();
						row.add(burnSpeed.getAttributeValue("value"));
						row.add(burnSpeed.getAttributeValue(xFactorName));
						writeSpeeds.add(row);
					}
					Collections.reverse(writeSpeeds);
					if (writeSpeeds.isEmpty())
					{
						writeSpeeds.add(new ArrayList());
					}
				}
			}
			return writeSpeeds;
		}

		@Override
		public String toString()
		{
			return getName();
		}
	}

	// Recorder Methods

	public static void ejectDisc(com.rocketdivision.jstarburn.JStarBurnBurnerGrabber recorder) throws JStarBurnException
	{
		recorder.ejectDisc();
	}

	public static void ejectDisc(BurnerUtility.MacRecorder recorder)
	{
		StringBuffer sb = new StringBuffer();
		// Selects the drive by product name, not by IO path. The command output is collected but
		// ignored.
		String[] list = { "drutil", "-drive", recorder.getProduct(), "tray", "eject" };
		ShellUtil.execCommand(list, sb, null, null, PROGRESS_NONE, false);
	}

	// JStarBurn Methods

	public static com.rocketdivision.jstarburn.JStarBurnBurnerGrabber attachToDevice(com.rocketdivision.jstarburn.DeviceInfo deviceInfo) throws JStarBurnException
	{
		// Attaches with no callback.
		return attachToDevice(deviceInfo, null);
	}

	public static com.rocketdivision.jstarburn.JStarBurnBurnerGrabber attachToDevice(com.rocketdivision.jstarburn.DeviceInfo deviceInfo, JStarBurnCallBack callShim) throws JStarBurnException
	{
		// Requests transport 3, then switches on the value read back. Values 2 and 3 open the
		// device by name, 1 opens it by address, and any other value returns null.
		JStarBurnBurnerGrabber.setSCSITransport(3);
		int transport = JStarBurnBurnerGrabber.getSCSITransport();
		com.rocketdivision.jstarburn.JStarBurnBurnerGrabber recorder = null;
		switch (transport)
		{
			case 2:
			case 3:
				recorder = new com.rocketdivision.jstarburn.JStarBurnBurnerGrabber(deviceInfo.getDeviceName(), callShim);
				break;
			case 1:
				// Address the device by port, bus, target and LUN
				recorder = new com.rocketdivision.jstarburn.JStarBurnBurnerGrabber(deviceInfo.getPortId(), deviceInfo.getBusId(), deviceInfo.getTargetId(), deviceInfo.getLUN(), callShim);
				break;
		}
		return recorder;
	}

	/**
	 * When the disc type is 14 the list holds only the drive's maximum speed. Otherwise it holds
	 * the disc's reported write speeds in reverse order, so [a, b, c] becomes [c, b, a].
	 */
	public static List<Integer> getAvailableSpeedsInKbps(com.rocketdivision.jstarburn.JStarBurnBurnerGrabber recorder) throws com.rocketdivision.jstarburn.JStarBurnException
	{
		DiscInfo discInfo = recorder.getDiscInformation();
		List<Integer> speeds = new ArrayList<Integer>();
		int max = recorder.getMaxWriteSpeed();
		logger.debug("Max write speed in kbps " + max);
		// 14: no media in drive
		if (discInfo.getType() == 14)
		{
			logger.debug("No media in drive");
			speeds.add(max);
		}
		else
		{
			Vector _speeds = discInfo.getWriteSpeeds();
			for (Iterator it = _speeds.iterator(); it.hasNext();)
			{
				DiscInfo.RWSpeed rwspeed = (DiscInfo.RWSpeed) it.next();
				speeds.add(rwspeed.speedInKBps);
			}
			Collections.reverse(speeds);
		}
		return speeds;
	}

	/**
	 * Uses integer division, which truncates. A DVD at 2770 gives 2, at 2000 gives 1, and a CD at
	 * 175 gives 0. Each call asks the drive for fresh disc information through getMediaType.
	 */
	public static int getSpeedXFromKbps(com.rocketdivision.jstarburn.JStarBurnBurnerGrabber recorder, int speedInKbps) throws com.rocketdivision.jstarburn.JStarBurnException
	{
		int conversion = 0;
		OPTICAL_MEDIA_TYPE opticalMediaType = getMediaType(recorder);
		if (opticalMediaType == OPTICAL_MEDIA_TYPE.BLURAY)
		{
			conversion = speedInKbps / 4495;
		}
		else
		{
			if (opticalMediaType == OPTICAL_MEDIA_TYPE.DVD)
			{
				conversion = speedInKbps / 1385;
			}
			else
			{
				conversion = speedInKbps / 176;
			}
		}
		return conversion;
	}

	/**
	 * Any type not listed stays DVD. Because type 14 is in the CD branch, an empty drive reports
	 * CD.
	 */
	public static OPTICAL_MEDIA_TYPE getMediaType(JStarBurnBurnerGrabber recorder) throws JStarBurnException
	{
		OPTICAL_MEDIA_TYPE sourceType = OPTICAL_MEDIA_TYPE.DVD;
		DiscInfo discInfo = recorder.getDiscInformation();
		int type = discInfo.getType();
		if (type == 18 || type == 19)
		{
			sourceType = OPTICAL_MEDIA_TYPE.BLURAY;
		}
		else if (type == 14 || type == 2 || type == 3 || type == 11 || type == 12)
		{
			// No disc or a CD type
			sourceType = OPTICAL_MEDIA_TYPE.CD;
		}
		return sourceType;
	}
}

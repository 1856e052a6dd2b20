/*
 * Stand-in for the JStarBurn disc burning library (com.rocketdivision.jstarburn), not served by
 * Maven Central. Written from what the project's code uses. There is no burner device here: the
 * stand-in lists one drive, whose "disc" is a folder (system property jstarburn.disc.folder,
 * default jstarburn-disc in the temporary folder); burning copies the disc's files into it.
 */
package com.rocketdivision.jstarburn;

/**
 * A drive found by JStarBurnBurnerGrabber.scanDevices.
 */
public class DeviceInfo {
	private final String deviceName;
	private final String productId;

	DeviceInfo(String deviceName, String productId) {
		this.deviceName = deviceName;
		this.productId = productId;
	}

	/** The system name: a four-character prefix, then the drive. */
	public String getDeviceName() {
		return deviceName;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductRevisionLevel() {
		return "1.0";
	}

	public String getLabel() {
		return deviceName.substring(4) + " " + productId;
	}

	public int getPortId() {
		return 0;
	}

	public int getBusId() {
		return 0;
	}

	public int getTargetId() {
		return 0;
	}

	public int getLUN() {
		return 0;
	}

	public boolean isCDRWrite() {
		return true;
	}

	public boolean isDVDRWrite() {
		return true;
	}

	public boolean isDVDPLUSRWrite() {
		return true;
	}

	public boolean isBDRWrite() {
		return false;
	}

	public String toString() {
		return getLabel();
	}
}

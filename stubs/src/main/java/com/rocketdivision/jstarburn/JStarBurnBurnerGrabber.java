/*
 * Stand-in for the JStarBurn disc burning library (com.rocketdivision.jstarburn), not served by
 * Maven Central. Written from what the project's code uses. There is no burner device here: the
 * stand-in lists one drive, whose "disc" is a folder (system property jstarburn.disc.folder,
 * default jstarburn-disc in the temporary folder). The disc is blank while the folder is empty;
 * erasing empties it; saveTreeToImage "burns" the file tree by copying it into the folder (no
 * image file is written: the stand-in has no disc image writer).
 */
package com.rocketdivision.jstarburn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class JStarBurnBurnerGrabber {
	private static final Logger log = Logger.getLogger(JStarBurnBurnerGrabber.class);

	private static final String DEVICE_NAME = "\\\\.\\DiscFolder";
	private static final String PRODUCT_ID = "Folder Burner";
	/** A rewritable DVD, in the media type numbers DiscInfo.getType uses. */
	private static final int DISC_TYPE = 9;
	/** DVD 16x, 8x and 4x (1x is 1385 kB/s). */
	private static final int[] SPEEDS = { 22160, 11080, 5540 };

	private static int transport;
	private static byte[] registration;

	private final JStarBurnCallBack callBack;
	private final List<File> tree = new ArrayList<File>();
	private String label;

	/**
	 * Opens the drive by its system name.
	 */
	public JStarBurnBurnerGrabber(String deviceName, JStarBurnCallBack callBack) throws JStarBurnException {
		if (!DEVICE_NAME.equals(deviceName)) {
			throw new JStarBurnException("No such device: " + deviceName);
		}
		this.callBack = callBack;
	}

	/**
	 * Opens the drive by its SCSI address.
	 */
	public JStarBurnBurnerGrabber(int portId, int busId, int targetId, int lun, JStarBurnCallBack callBack)
			throws JStarBurnException {
		if (portId != 0 || busId != 0 || targetId != 0 || lun != 0) {
			throw new JStarBurnException("No device at " + portId + ":" + busId + ":" + targetId + ":" + lun);
		}
		this.callBack = callBack;
	}

	/**
	 * Keeps the licence key; the stand-in works the same with or without one.
	 */
	public static void register(byte[] key) {
		registration = key == null ? null : key.clone();
	}

	public static void unregister() {
		registration = null;
	}

	public static void setSCSITransport(int value) {
		transport = value;
	}

	public static int getSCSITransport() {
		return transport;
	}

	/**
	 * The drives: the folder drive only.
	 */
	public static List<DeviceInfo> scanDevices() throws JStarBurnException {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		devices.add(new DeviceInfo(DEVICE_NAME, PRODUCT_ID));
		return devices;
	}

	private static File discFolder() {
		return new File(System.getProperty("jstarburn.disc.folder",
				new File(System.getProperty("java.io.tmpdir"), "jstarburn-disc").getPath()));
	}

	public DiscInfo getDiscInformation() throws JStarBurnException {
		String[] content = discFolder().list();
		Vector<DiscInfo.RWSpeed> speeds = new Vector<DiscInfo.RWSpeed>();
		for (int speed : SPEEDS) {
			speeds.add(new DiscInfo.RWSpeed(speed));
		}
		return new DiscInfo(DISC_TYPE, content == null || content.length == 0, speeds);
	}

	public int getMaxWriteSpeed() throws JStarBurnException {
		return SPEEDS[0];
	}

	/**
	 * No verification is done by the stand-in.
	 */
	public boolean getVerifyNeeded() {
		return false;
	}

	public void CollisionDetectionDisabled(boolean disabled) throws JStarBurnException {
		// name collisions can't happen when copying into a folder
	}

	public void setFileTreeLabel(String value) throws JStarBurnException {
		label = value;
	}

	/**
	 * Adds a file or folder to the disc's root.
	 */
	public void addFile(String path) throws JStarBurnException {
		File file = new File(path);
		if (!file.exists()) {
			throw new JStarBurnException("No such file: " + path);
		}
		tree.add(file);
		if (callBack != null) {
			callBack.fileCallback(path);
		}
	}

	public void resetFileTree() throws JStarBurnException {
		tree.clear();
		label = null;
	}

	/**
	 * Writes the file tree to the disc: copies it into the disc folder, reporting the size and
	 * then the progress (process type 4). The image path is logged only.
	 */
	public void saveTreeToImage(String imagePath) throws JStarBurnException {
		File folder = discFolder();
		log.info("No disc image writer: the file tree" + (label == null ? "" : " \"" + label + "\"")
				+ " for " + imagePath + " is copied to " + folder);
		long total = 0;
		for (File file : tree) {
			total += size(file);
		}
		if (callBack != null) {
			callBack.sizeCallback(total);
		}
		long[] done = { 0 };
		try {
			Files.createDirectories(folder.toPath());
			for (File file : tree) {
				copy(file, new File(folder, file.getName()), total, done);
			}
		} catch (IOException e) {
			throw new JStarBurnException("Could not write to " + folder, e);
		}
		if (callBack != null) {
			callBack.progressCallback(4, 100, (int) Math.min(Integer.MAX_VALUE, total));
		}
	}

	private void copy(File from, File to, long total, long[] done) throws IOException {
		if (from.isDirectory()) {
			Files.createDirectories(to.toPath());
			File[] children = from.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(to, child.getName()), total, done);
				}
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			done[0] += from.length();
			if (callBack != null && total > 0) {
				callBack.progressCallback(4, (int) (done[0] * 100 / total), (int) Math.min(Integer.MAX_VALUE, done[0]));
			}
		}
	}

	private static long size(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long sum = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				sum += size(child);
			}
		}
		return sum;
	}

	/**
	 * Empties the disc folder (process type 3 reports the progress).
	 *
	 * @param mode not used: every erase is a full one
	 */
	public void eraseDisc(int mode) throws JStarBurnException {
		File[] content = discFolder().listFiles();
		if (content != null) {
			for (File file : content) {
				delete(file);
			}
		}
		if (callBack != null) {
			callBack.progressCallback(3, 100, 0);
		}
	}

	private static void delete(File file) throws JStarBurnException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (!file.delete()) {
			throw new JStarBurnException("Could not erase " + file);
		}
	}

	/**
	 * A folder has no tray: nothing happens.
	 */
	public void ejectDisc() throws JStarBurnException {
	}

	public void freeResources() {
		tree.clear();
	}
}

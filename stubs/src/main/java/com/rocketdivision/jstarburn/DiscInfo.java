/*
 * Stand-in for the JStarBurn disc burning library (com.rocketdivision.jstarburn), not served by
 * Maven Central. Written from what the project's code uses. There is no burner device here: the
 * stand-in lists one drive, whose "disc" is a folder (system property jstarburn.disc.folder,
 * default jstarburn-disc in the temporary folder); burning copies the disc's files into it.
 */
package com.rocketdivision.jstarburn;

import java.util.Vector;

/**
 * The disc in a drive.
 */
public class DiscInfo {
	/** One write speed the disc takes. */
	public static class RWSpeed {
		public final int speedInKBps;

		RWSpeed(int speedInKBps) {
			this.speedInKBps = speedInKBps;
		}
	}

	private final int type;
	private final boolean blank;
	private final Vector<RWSpeed> writeSpeeds;

	DiscInfo(int type, boolean blank, Vector<RWSpeed> writeSpeeds) {
		this.type = type;
		this.blank = blank;
		this.writeSpeeds = writeSpeeds;
	}

	/**
	 * The media type (14: no media; the stand-in's folder disc is 9, a rewritable DVD).
	 */
	public int getType() {
		return type;
	}

	public boolean isBlank() {
		return blank;
	}

	/** The write speeds, fastest first. */
	public Vector<RWSpeed> getWriteSpeeds() {
		return writeSpeeds;
	}
}

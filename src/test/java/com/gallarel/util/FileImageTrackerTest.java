package com.gallarel.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The embellishment gallery lists a category's pictures in FileImageTracker order: by name, a
 * trailing number by its value.
 */
public class FileImageTrackerTest {

	@Test
	public void accentedNamesAndLongNumbersSortByTheirNumber() {
		String[] paths = { "/pics/été10.png", "/pics/photo20240101123000.png", "/pics/été2.png",
				"/pics/photo9.png", "/pics/été1.png" };
		FileImageTracker[] trackers = new FileImageTracker[paths.length];
		for (int i = 0; i < paths.length; i++)
			trackers[i] = new FileImageTracker(paths[i]);
		Arrays.sort(trackers);
		String[] sorted = new String[trackers.length];
		for (int i = 0; i < trackers.length; i++)
			sorted[i] = trackers[i].getPath();
		assertArrayEquals(new String[] { "/pics/été1.png", "/pics/été2.png", "/pics/été10.png",
				"/pics/photo9.png", "/pics/photo20240101123000.png" }, sorted);
	}
}

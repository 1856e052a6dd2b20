/*
 * Checks that MovieProgress.execute moves a progress display from its starting value to total as
 * the fraction goes from 0 to 1, and returns -128 once the display reports cancelled. The display
 * is a dynamic proxy over one-element arrays, so the test can set the cancel flag and read the
 * progress.
 */
package com.gallarel.slideshow;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.gallarel.dlog.ProgressDialogHost;

public class MovieProgressTest {

	/** A progress display that keeps its value and reports cancelled[0]. */
	private static ProgressDialogHost monitor(final int[] progress, final boolean[] cancelled) {
		return (ProgressDialogHost) Proxy.newProxyInstance(ProgressDialogHost.class.getClassLoader(),
				new Class[] { ProgressDialogHost.class }, (p, m, a) -> {
					// Only these three methods keep state; any other call does nothing and returns
					// null.
					switch (m.getName()) {
					case "getProgress": return progress[0];
					case "setProgress": progress[0] = (Integer) a[0]; return null;
					case "isCancelled": return cancelled[0];
					default: return null;
					}
				});
	}

	@Test
	public void flatteningMovesTheBarFromItsStartToTotalAndStopsOnCancel() {
		int[] progress = { 60 };
		boolean[] cancelled = { false };
		SlideshowBuilder builder = new SlideshowBuilder(null, monitor(progress, cancelled));
		MovieProgress proc = new MovieProgress(builder);
		// Starting at 60 with total 70, a fraction of 0.5 gives 60 + 0.5 × (70 − 60) = 65, and 1
		// gives 70.
		proc.total = 70;

		assertEquals(0, proc.execute(null, 0, 0, 0f)); // open: remembers 60
		assertEquals(0, proc.execute(null, 1, 0, 0.5f));
		assertEquals(65, progress[0]);
		assertEquals(0, proc.execute(null, 1, 0, 1f));
		assertEquals(70, progress[0]);

		cancelled[0] = true;
		assertEquals(-128, proc.execute(null, 1, 0, 1f));
		// With no display the call still returns 0.
		assertEquals(0, new MovieProgress(new SlideshowBuilder(null, null)).execute(null, 1, 0, 1f));
	}
}

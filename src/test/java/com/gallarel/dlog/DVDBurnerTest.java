/*
 * Tests DVDBurner against a progress dialog built with a Proxy that records each call to a method
 * whose name ends in "Value", written as the method name and its first argument. One test feeds
 * two lines of image tool output and checks the recorded bar values; the other runs a burn with no
 * rendered movie.
 */
package com.gallarel.dlog;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DVDBurnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A progress dialog that writes down each bar value it is given. */
	private static ProgressDialogInterface progress(List<String> calls) {
		// Every method gets an answer; returning null for an int or boolean result would make the
		// proxy throw a NullPointerException, so those get 0 and false.
		return (ProgressDialogInterface) Proxy.newProxyInstance(DVDBurnerTest.class.getClassLoader(),
				new Class[] { ProgressDialogInterface.class }, (p, m, a) -> {
					// Methods with no arguments receive null for a, so getters are skipped;
					// setCurrentValue(45) is recorded as "setCurrentValue 45".
					if (m.getName().endsWith("Value") && a != null) calls.add(m.getName() + " " + a[0]);
					return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
				});
	}

	@Test
	public void imageToolOutputMovesTheBarsAndMakesTheImageFolder() throws Exception {
		final List<String> calls = new ArrayList<String>();
		ProgressDialogInterface progress = progress(calls);
		File objects = tmp.newFolder("MyShow", "objects");
		File iso = new File(tmp.getRoot(), "out/show.iso");
		// The out folder does not exist until the constructor runs, so the following assertion
		// shows the constructor makes it.
		DVDBurner burner = new DVDBurner(objects, iso, null, false, false, progress, new HashMap<Object, Object>());
		assertTrue("the image's folder is made", iso.getParentFile().isDirectory());

		// 45.67% is expected as 45 on both bars, while the extents summary line adds no call at
		// all, which leaves exactly two entries.
		burner.parseProgress(" 45.67% done, estimate finish Thu", DVDBurner.PROGRESS_ISO);
		burner.parseProgress("Total extents written = 1234 (2 MB)", DVDBurner.PROGRESS_ISO);
		assertEquals(java.util.Arrays.asList("setCurrentValue 45", "setOverallValue 45"), calls);
	}

	@Test
	public void aDiscBurnWithoutARenderedMovieStopsBeforeEncoding() throws Exception {
		final List<String> calls = new ArrayList<String>();
		ProgressDialogInterface progress = progress(calls);
		File objects = tmp.newFolder("MyShow", "objects");
		DVDBurner burner = new DVDBurner(objects, objects, null, true, false, progress, new HashMap<Object, Object>());

		burner.run();
		// The test treats a setOverallValue call with 300 as the sign that encoding had begun.
		assertFalse("encoding started without a movie", calls.contains("setOverallValue 300"));
	}
}

/*
 * Offers QuickTime movie operations as static calls, each of which first checks
 * InitQuicktime.qtInitialized. When it is not set they return 0, false or an empty Rectangle, and
 * getImageSizeAndResolution throws instead.
 */
package com.gallarel.util;

import com.gallarel.dlog.RunProcessWithWaitDialog;
import com.gallarel.framework.RuntimeViewer;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

/**
 *
 * QuickTime movie helpers
 *
 */
public class QuickTimeUtils
{
	private static boolean flattening = false;

	public static float getDataRate(String filename)
	{
		if (!InitQuicktime.qtInitialized)
			return 0;

		float dataRate = 0;

		return dataRate;
	}

	public static boolean exportMovieFile(File source, File dest)
	{
		// Same as exportMovie with no parent frame.
		return exportMovie(null,source,dest);
	}

	public static boolean exportMovie(Frame frame, File source, File dest)
	{
		if (!InitQuicktime.qtInitialized)
			return false;

		boolean result = false;

		return result;
	}

	public static boolean flattenAndCopyMovie(File sourceFile, File destFile)
	{
		flattening = false;
		if (!InitQuicktime.qtInitialized)
			return false;

		RunProcessWithWaitDialog dlog = new RunProcessWithWaitDialog(new RunProcess() {
			@Override
			public final void runThisProcess() {
			}}, "Importing movie file... Please Wait.","Copying Movie");

		// Runs the supplied process while the wait dialog shows the importing message; the method
		// returns false whatever the process does.
		dlog.doProcessWithDialog();

		return false;
	}

	public static boolean checkForQTVR(String catchFileName)
	{
		if (!InitQuicktime.qtInitialized)
			return false;

		boolean result = false;

		return result;
	}

	public static void initQTMovieSystem()
	{
		String compDir = "";
		// Without a RuntimeViewer frame the path gains a leading ComponentsDir/CDFiles prefix, so
		// ComponentsDir appears twice in the path.
		if (RuntimeViewer.frame == null)
			compDir = Res.get("ComponentsDir") + File.separator + "CDFiles" + File.separator;

		String fileName = compDir + Res.get("ComponentsDir") + File.separator + "Empty.mp4";

		if (!InitQuicktime.qtInitialized)
			return;
	}

	public static Rectangle getMovieBoundary(String location)
	{
		Rectangle boundaries = new Rectangle();
		if (!InitQuicktime.qtInitialized)
			return boundaries;

		return boundaries;
	}

	public static void getImageSizeAndResolution(String location, Rectangle movieBounds, Point resolution) throws Exception
	{
		// Unlike the other methods, this one throws rather than returning a default, so callers
		// must handle the uninitialized case.
		if (!InitQuicktime.qtInitialized)
			throw new Exception("QuickTime is not initialized.");
	}
}

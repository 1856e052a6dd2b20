/*
 * Forwards page, print and screen measures to ProjectDefines, and the screen size to the AWT
 * toolkit. Its only state is six public width fields that start from one canvas width;
 * setCanvasWidth, reachable only within this package, sets all six together.
 */
package com.gallarel.util;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * The page and canvas measures under the names some callers use, read from ProjectDefines. The
 * width fields follow ProjectDefines.CanvasWidth; setMaxOutputSize keeps them up to date.
 */
public class DisplayUtil
{
	/**
	 * Each field copies the canvas width once, when the class loads; later changes in
	 * ProjectDefines reach it only through setCanvasWidth.
	 */
	public static int pageWidth = ProjectDefines.CanvasWidth;
	public static int canvasWidth = ProjectDefines.CanvasWidth;
	public static int displayWidth = ProjectDefines.CanvasWidth;
	public static int frameWidth = ProjectDefines.CanvasWidth;
	public static int scale = ProjectDefines.CanvasWidth;
	public static int SCREEN_WIDTH = ProjectDefines.CanvasWidth;

	static void setCanvasWidth(int width)
	{
		// The chained assignment gives all six fields the same value, so 800 leaves each at 800.
		pageWidth = canvasWidth = displayWidth = frameWidth = scale = SCREEN_WIDTH = width;
	}

	public static double getAspectRatio()
	{
		return ProjectDefines.getAspectRatio();
	}

	public static double getPageAspectRatio()
	{
		return ProjectDefines.getAspectRatio();
	}

	/**
	 * The page size in print pixels.
	 */
	public static Dimension getPageSize()
	{
		return ProjectDefines.getMaxPrintSize();
	}

	public static Dimension getProjectSize()
	{
		return ProjectDefines.getMaxPrintSize();
	}

	/**
	 * Print pixels per inch.
	 */
	public static int getDpiScale()
	{
		return ProjectDefines.INCHES_1;
	}

	public static float getScale(int orientation)
	{
		return ProjectDefines.getScaleFactor(orientation);
	}

	/**
	 * Returns the text scale factor and takes no orientation, unlike getScale(int); getPrintScale
	 * returns the same value.
	 */
	public static float getScaleFactor()
	{
		return ProjectDefines.getTextScaleFactor();
	}

	public static float getPrintScale()
	{
		return ProjectDefines.getTextScaleFactor();
	}

	public static boolean isSmallDisplay()
	{
		return ProjectDefines.isLargeProjectType();
	}

	public static boolean isSpanningEnabled()
	{
		return ProjectDefines.isLargeProjectType();
	}

	public static boolean isCroppingEnabled()
	{
		return ProjectDefines.isDefaultToCropProjectType();
	}

	public static Dimension screenSize()
	{
		return Toolkit.getDefaultToolkit().getScreenSize();
	}
}

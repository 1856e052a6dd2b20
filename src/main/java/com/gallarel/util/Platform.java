package com.gallarel.util;

/**
 * Platform differences in printing.
 */
public class Platform
{
	/**
	 * On Windows the PDF library's Pageable supplies the page formats; elsewhere every page uses
	 * the job's page format.
	 */
	public static boolean usesPageablePrinting()
	{
		return Utility.isWindowsOS();
	}
}

package com.gallarel.util;

/**
 * Reads the progress out of the output lines of an outside tool run by ShellUtil.
 */
public interface ParseProgressInterface
{
	/**
	 * @param line one output line of the tool
	 * @param whichUtility which tool wrote it (the PROGRESS_ constants of the caller)
	 */
	public void parseProgress(String line, int whichUtility);
}

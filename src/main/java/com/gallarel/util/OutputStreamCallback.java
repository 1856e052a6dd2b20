package com.gallarel.util;

import java.io.File;

/**
 * Follows the writing of a zip archive file by file.
 */
public interface OutputStreamCallback
{
	/**
	 * Called before each file is written into the archive.
	 *
	 * @return false to stop writing the folder that holds the file
	 */
	public boolean setFile(File file);
}

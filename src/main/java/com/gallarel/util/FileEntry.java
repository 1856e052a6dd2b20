package com.gallarel.util;

/**
 * An image file with its view state, under the name some callers use: a FileImageTracker.
 */
public class FileEntry extends FileImageTracker
{
	public FileEntry(String path)
	{
		super(path);
	}
}

package com.gallarel.util;

/**
 * An image file with its view state, under the name some callers use: a FileImageTracker.
 */
public class GalleryItem extends FileImageTracker
{
	public GalleryItem(String path)
	{
		super(path);
	}
}

package com.gallarel.util;

/**
 * An image to import: its file path and the quality it is converted at (0 copies the file as it
 * is).
 */
public class ImportSource
{
	private String path;
	private int quality;

	public ImportSource(String path, int quality)
	{
		this.path = path;
		this.quality = quality;
	}

	public String getPath()
	{
		return path;
	}

	public int getQuality()
	{
		return quality;
	}
}

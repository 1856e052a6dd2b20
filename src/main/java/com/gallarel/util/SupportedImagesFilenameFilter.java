package com.gallarel.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the image files the program can add (not folders), by their extension in any letter
 * case.
 */
public class SupportedImagesFilenameFilter implements FilenameFilter
{
	private static final String[] EXTENSIONS = Utility.toArray("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa");

	public boolean accept(File dir, String name)
	{
		if (new File(dir, name).isDirectory())
			return false;
		String ext = FileUtils.getExtensionOnly(name).toLowerCase();
		for (String supported : EXTENSIONS)
		{
			if (supported.equals(ext))
				return true;
		}
		return false;
	}
}

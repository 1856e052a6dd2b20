package com.gallarel.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the content files a gallery shows: jpeg, jpg, gif and png images, not folders and not
 * hidden dot files.
 */
public class ContentFilter implements FileFilter
{
	private UsableFileFilter images = new UsableFileFilter(Utility.toArray("jpeg,jpg,gif,png"));

	public boolean accept(File f)
	{
		return !f.isDirectory() && !f.getName().startsWith(".") && images.accept(f);
	}
}

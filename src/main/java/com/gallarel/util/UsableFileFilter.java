package com.gallarel.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files whose extension is in the given list, for file choosers as well as
 * for File.listFiles and file dialogs (as a FilenameFilter). Extensions are kept and matched in
 * lower case.
 */
public class UsableFileFilter extends FileFilter implements FilenameFilter
{
	protected Set<String> extensions = new LinkedHashSet<String>();
	protected String description;

	public UsableFileFilter(String[] exts)
	{
		this(exts, null);
	}

	public UsableFileFilter(String ext)
	{
		this(new String[] { ext }, null);
	}

	public UsableFileFilter(String ext, String description)
	{
		this(new String[] { ext }, description);
	}

	public UsableFileFilter(String[] exts, String description)
	{
		for (String ext : exts)
			extensions.add(ext.toLowerCase());
		if (description == null)
		{
			StringBuilder sb = new StringBuilder();
			for (String ext : extensions)
			{
				if (sb.length() > 0)
					sb.append(", ");
				sb.append("*.").append(ext);
			}
			description = sb.toString();
		}
		this.description = description;
	}

	public Set getExtensions()
	{
		return extensions;
	}

	@Override
	public boolean accept(File f)
	{
		return f.isDirectory() || extensions.contains(FileUtils.getExtensionOnly(f.getName()).toLowerCase());
	}

	public boolean accept(File dir, String name)
	{
		return accept(new File(dir, name));
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}

package com.gallarel.util;

/**
 * The file filter under the name some callers use: the same as UsableFileFilter.
 */
public class ExtensionFilter extends UsableFileFilter
{
	public ExtensionFilter(String[] exts)
	{
		super(exts);
	}

	public ExtensionFilter(String[] exts, String description)
	{
		super(exts, description);
	}
}

package com.gallarel.util;

/**
 * Text lookup under the names the callers use: the same bundles as Res.
 */
public class Messages extends Res
{
	public static String get(String key, Object... args)
	{
		return format(key, args);
	}

	public static String getString(String key)
	{
		return get(key);
	}

	public static String getMessage(String key)
	{
		return get(key);
	}
}

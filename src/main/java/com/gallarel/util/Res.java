/*
 * Looks up UI text by key in the application bundle and then in the framework bundle, both loaded
 * once when the class initializes. When neither holds the key it returns a bracketed missing-text
 * marker.
 */
package com.gallarel.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res
{
	protected static ResourceBundle bundle;
	protected static ResourceBundle frameworkBundle;
	
	static
	{
		try
		{
			bundle = ResourceBundle.getBundle("com.gallarel.res.UI");
		}
		catch(MissingResourceException mre)
		{
			// A missing UI bundle is only logged; get then goes straight to the framework bundle.
			ErrorHandler.logError(mre);
		}
		
		// Load default framework resource bundle
		frameworkBundle = ResourceBundle.getBundle("com.gallarel.framework.resource.framework");
	}
	
	
	public static String get(String key)
	{
		String value = "";
		
		try
		{
			if (bundle == null)
				throw new MissingResourceException(null,null,key);
			
			value = bundle.getString(key);
		}
		catch(MissingResourceException mre)
		{
			try
			{
				value = frameworkBundle.getString(key);
			}
			catch(MissingResourceException mre2)
			{
				// The marker starts with "[", which ProjectDefines.toTypeString tests for to
				// detect missing keys.
				value = "[MISSING TEXT FOR KEY \"" + key + "\"]";
			}
		}
		
		return value;
	}

	
	public static String format(String key, Object... args)
	{
		String ftext = get(key);
		return MessageFormat.format(ftext, args);
	}
}

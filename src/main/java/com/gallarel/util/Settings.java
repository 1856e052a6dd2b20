package com.gallarel.util;

/**
 * The user's settings (lists of folders, toolbar buttons, colours), kept in the one preferences
 * file that Prefs reads and writes.
 */
public class Settings
{
	private static final Settings instance = new Settings();

	private final Prefs prefs = Prefs.getInstance();

	private Settings()
	{
	}

	public static Settings getInstance()
	{
		return instance;
	}

	public String getProperty(String name)
	{
		return prefs.getProperty(name);
	}

	public void setProperty(String name, String value)
	{
		prefs.setProperty(name, value);
	}

	public void removeProperty(String name)
	{
		prefs.removeProperty(name);
	}

	public String[] getPropertyArray(String name)
	{
		return prefs.getPropertyArray(name);
	}

	public void setPropertyArray(String name, String[] valueArray)
	{
		prefs.setPropertyArray(name, valueArray);
	}
}

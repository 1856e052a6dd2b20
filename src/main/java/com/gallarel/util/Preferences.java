package com.gallarel.util;

/**
 * The user preferences under the names some callers use. Reads and writes go to the one Prefs
 * file; the folder fields start from the folders Prefs holds.
 */
public class Preferences
{
	private static final Preferences preferences = new Preferences();

	private final Prefs prefs = Prefs.getInstance();

	public String movieDirectory = prefs.movieDir;
	public String lastFolder = prefs.currDir;
	public String currentPath = prefs.backgroundsDir;
	public String albumPath = prefs.currDir;
	public String lastPath = prefs.embellishmentsDir;
	public String defaultFolder = prefs.imgImportDir;
	public String lastImagePath = prefs.imageDir;

	private Preferences()
	{
	}

	public static Preferences getInstance()
	{
		return preferences;
	}

	public static Preferences instance()
	{
		return preferences;
	}

	public static Preferences get()
	{
		return preferences;
	}

	public String get(String key)
	{
		return prefs.getProperty(key);
	}

	public void put(String key, String value)
	{
		prefs.setProperty(key, value);
	}

	public void set(String key, String value)
	{
		prefs.setProperty(key, value);
	}

	/**
	 * The entry after value in the chain stored under key (key, key.1, key.2, ...).
	 */
	public String next(String key, String value)
	{
		return prefs.getNextProperty(key, value);
	}

	/**
	 * Takes value out of the chain stored under key.
	 */
	public void remove(String key, String value)
	{
		prefs.removePropertyItem(key, value);
	}

	/**
	 * True when the preference stored under key is "true" in any letter case.
	 */
	public boolean readFlag(String key)
	{
		return Boolean.parseBoolean(get(key));
	}
}

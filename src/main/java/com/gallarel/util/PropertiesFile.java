/*
 * Keeps application settings in a java.util.Properties object loaded from, and saved back to, a
 * file in the user's YBI folder. Every mutator rewrites the whole file. Besides single keys, it
 * stores ordered lists under one base name: the first entry sits under the name itself and later
 * ones under name.1, name.2 and so on. A list ends at the first missing key. addProperty appends a
 * value if it is not yet present, while addProperty_Reorder moves a value to the head as a
 * most-recently-used list capped at MAXPROPERTYLISTSIZE. removePropertyItem compacts the list
 * after a removal, and getNextProperty walks it. Values are compared case-insensitively, and
 * arrays are stored as one comma-joined string.
 */
package com.gallarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Custom properties file that also holds MRU values
 *
 * @see java.util.Properties
 */
public class PropertiesFile
{
	/**
	 * The in-memory copy is what lookups read; the file is only written, by saveProperties, after
	 * changes.
	 */
	private Properties properties = new Properties();
	private File propertyFile;


	public static final String RECENT = "Recent";
	public static final String MAIN_X = "main.x";
	public static final String MAIN_Y = "main.y";
	public static final String MAIN_WIDTH = "main.width";
	public static final String MAIN_HEIGHT = "main.height";
	public static final String DIVIDER = "divider";
	public static final String PROJECT = "project";
	public static final String SELECTED = "selected";
	public static final String EXPANDED = "expanded";
	public static final String CURRDIR = "CurrentDir";
	public static final String OPEN_W = "open.w";
	public static final String OPEN_H = "open.h";
	public static final String SOUNDDIR = "SoundDir";
	public static final String MOVIEDIR = "MovieDir";
	public static final String IMAGEDIR = "ImageDir";
	public static final String PORTDIR = "PortraitDir";
	public static final String NEXTUPDATE = "NextUpdate";
	public static final String IMPORTDIR = "ImportDir";
	public static final String IMAGEIMPORTDIR = "ImgImportDir";
	public static final String EXPORTDIR = "ExportDir";
	public static final String NEXTBACKUP = "NextBackup";
	public static final String SHOWPOSITION = "ShowPosition";
	public static final String SHOWTRIMMED = "ShowTrimmed";
	public static final String GRIDSIZE = "GridSize";
	public static final String SHOWGRID = "ShowGrid";
	public static final String SNAPTOGRID = "SnapToGrid";
	public static final String DOSHADOW = "defaultShadows";
	public static final String DOSHADOWALL = "shadowToAll";
	public static final String ALLSECTIONSTRANSITION = "transitionToAll";
	public static final String AUTOCAPTIONS = "autoCaptions";
	public static final String LAST_DIR = "LastDir";
	public static final String TEXT_PORTRAIT_DIR = "TextDir";
	public static final String PORTRAITS_DIR = "PortraitsDir";
	public static final String CACHE_DIR = "CacheDir";
	public static final String USE_CACHE = "UseCache";
	public static final String NO_CROP_ON_FILL = "NoCropOnTemplateFill";
	public static final String FAVORITECOLORS = "FavoriteColors";
	public static final String CANVAS_MAXIMIZED = "CanvasMaximized";
	public static final String SHOWRULER = "ShowRuler";
	public static final String RULERUNITS = "RulerUnits";
	public static final String FILECHOOSERUI = "FileChooserUI";
	public static final String CHANGECHOOSERUI = "ChangeChooserUI";
	public static final String HIDEPHOTOPANEL = "HidePhotoPanel";
	public static final String FAVORITEEMBELLISHMENTS = "favoriteEmbellishments";
	public static final String FAVORITESTAMPS = "favoriteStamps";
	public static final String EMBELLISHMENTSDIR = "embellishmentsDir";
	public static final String BACKGROUNDSDIR = "backgroundsDir";
	public static final String STAMPSDIR = "stampsDir";
	public static final String SHAPESDIR = "shapesDir";
	public static final String LINKFILEDIR = "linkFileDir";
	public static final String TRIMPOPUPMESSAGEKEY = "TrimPopupMessageKey";
	public static final String STOREPOPUPMESSAGEKEY = "StorePopupMessageKey";
	public static final String ONLINESTOREREVISION = "OnlineStoreRevision";
	public static final String PREMIUMCDPRINTKEY = "PremiumCDPrintKey";
	public static final String CONTENTSERVERUNAVAILABLEKEY = "ContentServerUnavailable";
	public static final String STOREUNAVAILABLEKEY = "StoreUnavailable";
	public static final String STOREDATANOTFOUNDKEY = "StoreDataNotFound";
	public static final String PHOTOEXPORTTYPE = "PhotoExportType";
	public static final String EXPORTTEMPLATELOC = "ExportTemplateLoc";
	public static final String SAVEASDIR = "saveAsDir";
	public static final String MOSTRECENTFONTS = "mostRecentFonts";
	public static final String THEMEINFOPOPUPMESSAGEKEY = "ThemeInfoPopupMessageKey";
	public static final String PAGEINFOPOPUPMESSAGEKEY = "PageInfoPopupMessageKey";
	public static final String PAGEVIEWMODE = "PageViewMode";
	public static final String SMALLPHOTOADD = "SmallPhotoAddKey";
	public static final String SHOWTOOLBAR = "ShowToolbar";
	public static final String SHOWGALLERY = "ShowGallery";
	public static final String CONTINUEWITHERRORS = "ContinueWithErrorsKey";
	public static final String NOSPANNERSINGROUPSMESSAGEKEY = "NoSpannedObjectsInGroupKey";
	public static final String EDITTEXTONADD = "EditTextOnAdd";
	/**
	 * Caps the MRU list at the base key plus name.1 to name.8; shiftPropertyChain stops before
	 * position 9, so the oldest entry drops off.
	 */
	public static final int MAXPROPERTYLISTSIZE = 9;



	/**
	 * A missing file is created empty by saving, while other read errors are reported and leave
	 * the properties empty; either way propertyFile is set for later saves.
	 */
	public PropertiesFile(String filename)
	{
		try
		{
			propertyFile = new File(FileUtils.getUserHomeYBIFolder(), filename);
			FileInputStream fis = new FileInputStream(propertyFile);

			try
			{
				properties.load(fis);
			}
			finally
			{
				fis.close();
			}
		}
		catch(FileNotFoundException fnfe)
		{
			saveProperties();
		}
		catch(IOException ioe)
		{
			System.err.println(ioe.toString());
			ErrorHandler.handleError(ioe);
		}
	}

	public void setProperty(String name, String value)
	{
		// Null or empty values are ignored, so an empty value never clears a key; removeProperty
		// does that.
		if (value == null || value.length() == 0)
			return;

		properties.setProperty(name, value);
		saveProperties();
	}

	public String getProperty(String name)
	{
		return(properties.getProperty(name));
	}

	public void removeProperty(String name)
	{
		properties.remove(name);
		saveProperties();
	}

	public boolean canWrite()
	{
		return propertyFile.canWrite();
	}

	private void saveProperties()
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(propertyFile);
			try
			{
				properties.store(fos, null);
			}
			finally
			{
				fos.close();
			}
		}
		catch(IOException ioe)
		{
			System.err.println(ioe.toString());
			ErrorHandler.handleError(ioe);
		}
	}

	/**
	 * Walks name, name.1, name.2 and so on until it finds the value (nothing happens) or the first
	 * gap, where it stores it. Example: A at name and B at name.1; adding C checks name.2, finds
	 * it empty and stores C there, while adding "b" matches name.1 and stores nothing.
	 */
	public void addProperty(String name, String value)
	{
		String testvalue = properties.getProperty(name);

		if (testvalue == null)
		{
			setProperty(name,value);
			return;
		}

		String tempname = name;
		int ctr = 1;
		while (testvalue != null && !testvalue.equalsIgnoreCase(value))
		{
			tempname = name + "." + ctr;
			testvalue = getProperty(tempname);
			ctr++;
		}

		if (testvalue == null)
			setProperty(tempname,value);
	}

	//MRU list: puts the value at the head and shifts the other entries down
	public void addProperty_Reorder(String name, String value)
	{
		String testvalue = properties.getProperty(name);
		// When the value is already first it is just stored again, leaving the order unchanged.
		if (testvalue == null || testvalue.equalsIgnoreCase(value))
		{
			setProperty(name, value);
		}
		else
		{
			//found a new value so roll down the rest of the list, ready to add to the head
			shiftPropertyChain(name, testvalue, value, 1);
			setProperty(name, value);
		}
	}

	/**
	 * Carries value into position and pushes the old occupant one slot further, recursing until it
	 * reaches an empty slot, the slot holding stopValue (which is overwritten), or the cap. The
	 * deepest slot is written first, so each slot's old value is read before it is replaced.
	 */
	private void shiftPropertyChain(String name, String value, String stopValue, int position)
	{
		if (position >= MAXPROPERTYLISTSIZE)
			return;
		String tempname = name + "." + position;
		String testvalue = getProperty(tempname);
		if (testvalue == null || testvalue.equalsIgnoreCase(stopValue))
		{
			// An empty slot or the duplicate of the new head value is free to take the carried
			// value.
			setProperty(tempname, value);
		}
		else
		{
			//roll down the rest of the list, ready to add to the head
			shiftPropertyChain(name, testvalue, stopValue, ++position);
			//position back up one level to insert where we're supposed to
			setProperty(tempname, value);
		}
	}

	/**
	 * Collects every chain entry except those equal to value, ignoring case, so all duplicates go.
	 * It then deletes every key and rewrites the kept entries from name onward without gaps.
	 * Example: A, B, C with "b" removed becomes A at name and C at name.1, with name.2 gone.
	 */
	public void removePropertyItem(String name, String value)
	{
		String testvalue = getProperty(name);

		if (testvalue == null || value == null)
			return;

		String tempname = name;
		int ctr = 1;

		List<String> items = new ArrayList<String>();

		while (testvalue != null)
		{
			if (!testvalue.equalsIgnoreCase(value))
			{
				items.add(testvalue);
			}
			// Each key is removed even when its value is kept, because the loop below rewrites the
			// survivors at compacted positions.
			properties.remove(tempname);
			tempname = name + "." + ctr++;
			testvalue = getProperty(tempname);
		}

		tempname = name;

		for (int i = 0; i < items.size(); i++)
		{
			properties.setProperty(tempname, items.get(i));
			tempname = name + "." + (i+1);
		}

		// Edits above go straight to properties, so the file is written once here rather than per
		// key.
		saveProperties();
	}

	/**
	 * Returns the entry after value in the list. testvalue holds the current entry and result the
	 * one after it. Example with A, B, C and value B: the pair (A, B) moves on to (B, C) and
	 * stops, returning C. If value is last or absent the walk runs off the end and returns null; a
	 * null value returns the first entry.
	 */
	public String getNextProperty(String name, String value)
	{
		String firstname = name;
		String testvalue = getProperty(firstname);

		if (testvalue == null || value == null)
			return testvalue;

		firstname += ".1";
		int ctr = 2;

		String tempname = firstname;
		String result = getProperty(tempname);

		while (result != null && !testvalue.equalsIgnoreCase(value))
		{
			testvalue = result;
			tempname = name + "." + ctr++;
			result = getProperty(tempname);
		}

		return result;
	}

	/**
	 * Requires at least one element, since the first is read unconditionally; e.g. {"a","b"} is
	 * stored as "a,b".
	 */
	public void setPropertyArray(String name, String[] valueArray)
	{
		int i = 1;
		StringBuilder temp = new StringBuilder(valueArray[0]);
		while (i < valueArray.length)
			temp.append(',').append(valueArray[i++]);

		setProperty(name, temp.toString());
	}

	public String[] getPropertyArray(String name)
	{
		return Utility.toArray(getProperty(name));
	}

}

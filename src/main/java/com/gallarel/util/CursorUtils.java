/*
 * Builds cursors from PNGs in the /images/Cursors classpath folder, looked up by name, and caches
 * each one in a static map so later requests reuse it.
 */
package com.gallarel.util;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Creates and caches custom cursors
 */
public class CursorUtils
{
	private static final Map<String, Cursor> cache = new HashMap<String, Cursor>();

	public static Cursor getCursor(final String cursorName)
	{
		Cursor cursor = cache.get(cursorName);
		if (cursor == null)
		{
			// The hotspot is fixed at (15, 15) for every cursor.
			cursor = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(CursorUtils.class.getResource("/images/Cursors/" + cursorName + ".png")).getImage(), new Point(15, 15), null);
			cache.put(cursorName, cursor);
		}
		return cursor;
	}
}

package com.gallarel.util;

import java.awt.datatransfer.DataFlavor;
import java.io.File;

/**
 * The flavors under which the galleries hand their items to the canvas. Each has its own MIME
 * subtype, so no two of them are equal. Transfer data: a File for embellishments, page templates
 * and text art; the shape name for shapes; the list's own transfer objects for backgrounds and
 * stamps.
 */
public class CanvasObjectFlavors
{
	public static final DataFlavor embellishmentFlavor = create("embellishment", File.class, "Embellishment");
	public static final DataFlavor backgroundFlavor = create("background", Object.class, "Background");
	public static final DataFlavor stampFlavor = create("stamp", FileImageTracker.class, "Stamp");
	public static final DataFlavor shapeFlavor = create("shape", String.class, "Shape");
	public static final DataFlavor pageTemplateFlavor = create("page-template", File.class, "Page Template");
	public static final DataFlavor textArtFlavor = create("text-art", File.class, "Text Art");

	static DataFlavor create(String kind, Class<?> representation, String name)
	{
		try
		{
			return new DataFlavor("application/x-gallarel-" + kind + "; class=" + representation.getName(), name,
					CanvasObjectFlavors.class.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

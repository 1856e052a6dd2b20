package com.gallarel.util;

import java.io.File;
import java.awt.datatransfer.DataFlavor;

/**
 * The flavors of the gallery drags: a single File, and a gallery item's transfer object.
 */
public class DataFlavors
{
	public static final DataFlavor FILE_FLAVOR = CanvasObjectFlavors.create("file", File.class, "File");
	public static final DataFlavor ITEM_FLAVOR = CanvasObjectFlavors.create("gallery-item", Object.class, "Gallery Item");
}

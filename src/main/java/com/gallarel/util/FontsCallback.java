package com.gallarel.util;

/**
 * Told by Utility.getFonts when the checked list of fonts is ready.
 */
public interface FontsCallback
{
	public void fontsAreReady();
}

package com.gallarel.platform;

import com.gallarel.util.ErrorHandler;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;

/**
 * Opens files and movies in the system's programs for them. A movie plays in the system's movie
 * player, in its own window; full screen and muting are up to that player.
 */
public class MediaLauncher
{
	public static void openFile(String path)
	{
		try
		{
			Desktop.getDesktop().open(new File(path));
		}
		catch (Exception e)
		{
			ErrorHandler.handleError(e);
		}
	}

	public static void playMovie(Window owner, String path, boolean fullScreen, boolean mute)
	{
		openFile(path);
	}
}

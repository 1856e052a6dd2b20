package com.gallarel.platform;

import com.gallarel.renderer.RichTextLaunch;

import java.awt.Window;

/**
 * Opens files and movies in the system's programs for them. A movie plays in the system's movie
 * player, in its own window; full screen and muting are up to that player.
 */
public class MediaLauncher
{
	public static void openFile(String path)
	{
		RichTextLaunch.launchRichTextPage(path);
	}

	public static void playMovie(Window owner, String path, boolean fullScreen, boolean mute)
	{
		openFile(path);
	}
}

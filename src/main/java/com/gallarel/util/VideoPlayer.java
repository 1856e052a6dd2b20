package com.gallarel.util;

import com.gallarel.renderer.RichTextLaunch;

import java.awt.Frame;
import java.io.IOException;

/**
 * Plays a movie file in the system's movie player. That player shows the movie in its own window;
 * whether it fills the screen or loops is up to the player and its settings.
 */
public class VideoPlayer
{
	public VideoPlayer(Frame parent, String fileName, boolean fullScreen, boolean loop) throws IOException
	{
		RichTextLaunch.launchRichTextPage(fileName);
	}
}

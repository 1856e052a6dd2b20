package com.gallarel.util;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/**
 * Plays a movie file in the system's movie player. That player shows the movie in its own window;
 * whether it fills the screen or loops is up to the player and its settings.
 */
public class VideoPlayer
{
	public VideoPlayer(Frame parent, String fileName, boolean fullScreen, boolean loop) throws IOException
	{
		Desktop.getDesktop().open(new File(fileName));
	}
}

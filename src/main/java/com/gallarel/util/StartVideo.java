package com.gallarel.util;

import java.io.IOException;

/**
 * Plays the movie that opens a book, in the system's movie player (see VideoPlayer).
 */
public class StartVideo extends VideoPlayer
{
	public StartVideo(String fileName, boolean fullScreen) throws IOException
	{
		super(null, fileName, fullScreen, false);
	}
}

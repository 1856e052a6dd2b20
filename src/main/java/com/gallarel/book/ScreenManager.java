package com.gallarel.book;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * Takes a book view's window out of full-screen mode, for instance before a link opens another
 * program.
 */
public class ScreenManager
{
private BookView view;

public ScreenManager(BookView view)
{
	this.view = view;
}

public void leaveFullScreen()
{
	GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	if (device.getFullScreenWindow() != null)
		device.setFullScreenWindow(null);
	view.fullScreen = false;
}
}

package com.gallarel.platform;

import com.gallarel.util.ErrorHandler;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web addresses in the system's browser.
 */
public class UrlLauncher
{
	public static void open(String url)
	{
		try
		{
			Desktop.getDesktop().browse(new URI(url));
		}
		catch (Exception e)
		{
			ErrorHandler.handleError(e);
		}
	}
}

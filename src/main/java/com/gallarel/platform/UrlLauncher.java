package com.gallarel.platform;

import com.gallarel.renderer.WebApp;

/**
 * Opens web addresses in the system's browser (see WebApp.launchWebPage).
 */
public class UrlLauncher
{
	public static void open(String url)
	{
		WebApp.launchWebPage(url);
	}
}

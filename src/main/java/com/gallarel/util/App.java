package com.gallarel.util;

/**
 * Loads the list of usable font families (through Utility.getFonts) and hands it to
 * UiUtils.usableFonts, where getUsableFonts gives it to the font combo boxes.
 */
class App extends Thread
{
	@Override
	public void run()
	{
		Utility.getFonts(new FontsCallback() {
			public void fontsAreReady()
			{
				UiUtils.usableFonts = Utility.getOKFontsArray();
			}
		});
	}
}

package com.gallarel.framework;

import com.gallarel.analytics.AnalyticsTag;

import java.awt.Insets;

/**
 * The main window as the editing controls reach it for the theme's button margin and to report
 * what the user does; AppFrame implements it.
 */
public interface MainFrame {

	public Insets getButtonMargin();

	/**
	 * Reports a user event, such as an image added from the given file.
	 */
	public void trackEvent(AnalyticsTag tag, String path, String name);
}

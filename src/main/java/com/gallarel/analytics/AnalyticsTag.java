package com.gallarel.analytics;

/**
 * The kinds of user events the program reports.
 */
public enum AnalyticsTag
{
	/** An image was added to the project. */
	IMAGE_ADDED
}

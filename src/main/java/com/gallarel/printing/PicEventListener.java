package com.gallarel.printing;

/**
 * Hears of the print settings a user changes in the controls a PicWrapper keeps.
 */
public interface PicEventListener
{
	public void pageSizeChanged();

	public void borderlessChanged();

	public void mediaTypeChanged();

	public void numberOfCopiesChanged();
}

package com.gallarel.util;

import javax.swing.ImageIcon;

/**
 * A thumbnail chooser's image file under the names its callers use: a FileImageTracker.
 */
public class ThumbnailItem extends FileImageTracker
{
	public ThumbnailItem(String path)
	{
		super(path);
	}

	public ImageIcon getIcon()
	{
		return getImage();
	}

	public void setIcon(ImageIcon icon)
	{
		setImage(icon);
	}

	public void setFailed(boolean failed)
	{
		setAsBad(failed);
	}
}

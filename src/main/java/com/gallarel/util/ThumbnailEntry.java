package com.gallarel.util;

import javax.swing.ImageIcon;

/**
 * A gallery's image file under the names its callers use: a FileImageTracker that also knows
 * whether its thumbnail is still loading.
 */
public class ThumbnailEntry extends FileImageTracker
{
	private boolean loading = true;

	public ThumbnailEntry(String path)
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

	public void setBroken(boolean broken)
	{
		setAsBad(broken);
	}

	public boolean isBroken()
	{
		return isBad();
	}

	public void setLoading(boolean loading)
	{
		this.loading = loading;
	}

	public boolean isLoading()
	{
		return loading;
	}
}

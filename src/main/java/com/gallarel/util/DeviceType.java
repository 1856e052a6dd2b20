package com.gallarel.util;

/**
 * The kind of disc a burner is looked for.
 */
public enum DeviceType
{
	CD, DVD;

	BurnerUtility.OPTICAL_MEDIA_TYPE toMediaType()
	{
		return BurnerUtility.OPTICAL_MEDIA_TYPE.valueOf(name());
	}
}

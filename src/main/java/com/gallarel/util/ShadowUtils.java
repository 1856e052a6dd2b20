package com.gallarel.util;

import java.awt.image.BufferedImage;

/**
 * Helpers for soft image edges.
 */
public class ShadowUtils
{
	/**
	 * An alpha mask of the given size: opaque inside, fading to transparent towards the four edges
	 * over a band as wide as the fraction feather of the shorter side (at least one pixel).
	 */
	public static BufferedImage makeImageMask(int width, int height, float feather)
	{
		BufferedImage mask = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		float band = Math.max(1f, feather * Math.min(width, height));
		int[] row = new int[width];
		for (int y = 0; y < height; y++)
		{
			int dy = Math.min(y, height - 1 - y);
			for (int x = 0; x < width; x++)
			{
				int d = Math.min(dy, Math.min(x, width - 1 - x));
				int alpha = Math.round(255 * Math.min(1f, d / band));
				row[x] = (alpha << 24) | 0xFFFFFF;
			}
			mask.setRGB(0, y, width, 1, row, 0, width);
		}
		return mask;
	}
}

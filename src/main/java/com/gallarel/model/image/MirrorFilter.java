/*
 * Mirrors an image left to right into a new image, INT_ARGB when the source has alpha and INT_RGB
 * otherwise.
 */
package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class MirrorFilter implements ImageFilter
{
	@Override
	public BufferedImage processImage(BufferedImage input)
	{
		// A custom, palette or grey source is drawn into ARGB first, so its bands hold red, green and blue.
		input = BrightenFilter.withColorBands(input);
		WritableRaster inRaster = input.getRaster();
	
		int height = inRaster.getHeight();
		int width = inRaster.getWidth();

		BufferedImage output;
		int[] buffer;
		if(input.getColorModel().hasAlpha())
		{
			output = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) ;
			// The buffer length matches the band count: four with alpha, three without.
			buffer = new int[4];
			buffer[3] = 255;
		}
		else 
		{
			output = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)  ;
			buffer = new int[3];			
		}
		WritableRaster outRaster = output.getRaster();	
		
		// Pixel x lands at lastX - x, e.g. in a 5-wide image column 0 goes to 4 and column 4 goes
		// to 0; rows stay put.
		int lastX = width - 1;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) 
			{
				inRaster.getPixel(x, y, buffer);
				outRaster.setPixel(lastX - x, y, buffer);
			}

		return output;
	}
}

package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Inverts bands 0-2 through a table, e.g. 0 becomes 255 and 200 becomes 55. Band 3 is copied. The
 * output keeps the input type, except custom, palette and grey input, which give ARGB output, and
 * binary input returns null.
 */
public class NegativeFilter implements ImageFilter
{
	private byte lookupTable[]= new byte[256];

	public NegativeFilter()
	{
		for( int i = 0; i < 256; i ++)
		{
			lookupTable[i] = (byte) (255 - i);
		}
	}
	@Override
	public BufferedImage processImage(BufferedImage input)
	{
		if (input.getType() == BufferedImage.TYPE_BYTE_BINARY)
		{
			return null;
		}
		
		int[] outPixel = new int[4];
		int[] inbuffer = new int[4];
		
		input = BrightenFilter.withColorBands(input);
		BufferedImage outputImage = new BufferedImage(input.getWidth(), input.getHeight(), input.getType());
		WritableRaster inRaster = input.getRaster();
		WritableRaster outRaster = outputImage.getRaster();
	
		for( int i = 0; i < input.getWidth(); i++) 
			for (int j = 0; j < input.getHeight(); j ++)
			{
				inRaster.getPixel(i, j, inbuffer);
				
				outPixel[0] = lookupTable[inbuffer[0]];
				outPixel[1] = lookupTable[inbuffer[1]];
				outPixel[2] = lookupTable[inbuffer[2]];
				outPixel[3] = inbuffer[3];
				
				outRaster.setPixel(i, j, outPixel);
			}
		return outputImage;
	}
}

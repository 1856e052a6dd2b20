/*
 * Turns each of the first three bands into one of two table values by thresholding a gamma curve,
 * and copies band 3 unchanged; binary input returns null. SketchFilter uses the no-argument form
 * as its first step.
 */
package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class InverseGammaFilter implements ImageFilter
{
	private byte lookupTable[]= new byte[256];
	private double maxValue = 255;

	/**
	 * Levels whose curved value falls below the threshold get -1 in the table and the rest get 0.
	 * A higher gamma pushes more levels under the threshold.
	 */
	public InverseGammaFilter(double gamma, double threshold)
	{
		for( int i = 0; i < 256; i ++)
		{
			double gammaValue;
			gammaValue = maxValue * Math.pow(i/maxValue, gamma);
			if(gammaValue < threshold)
			{
				lookupTable[i] = -1;	
			}
			else lookupTable[i] = 0;
			
		}
	}
	public InverseGammaFilter()
	{
		for( int i = 0; i < 256; i ++)
		{
			double gammaValue;
			// With these defaults, level 100 gives 255 × (100/255)^4.75 ≈ 3.0, which is below
			// 3.75, so its entry is -1. Level 128 gives about 9.7, so its entry is 0.
			gammaValue = maxValue * Math.pow(i/maxValue, 4.75);
			if(gammaValue < 3.75)
			{
				lookupTable[i] = -1;	
			}
			else lookupTable[i] = 0;
			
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

/*
 * Builds a sketch look by running the input through InverseGammaFilter, then NegativeFilter, then
 * BlackWhiteFilter, each with its default settings.
 */
package com.gallarel.model.image;

import java.awt.image.BufferedImage;

public class SketchFilter implements ImageFilter
{
	@Override
	public BufferedImage processImage(BufferedImage input)
	{
		InverseGammaFilter gammaE = new InverseGammaFilter();
		NegativeFilter neg = new NegativeFilter();
		BlackWhiteFilter bd = new BlackWhiteFilter();
		
		BufferedImage image = gammaE.processImage(input);
		image = neg.processImage(image);
		
		return bd.processImage(image);
	}
}

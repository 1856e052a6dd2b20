/*
 * Sharpens an image with a 3×3 cross-shaped convolution whose weights always sum to 1, so flat
 * areas keep their level while edges are boosted.
 */
package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;

public class SharpFilter implements ImageFilter
{
	private float[] kernelValues = {0, -0.75f, 0,
									   -0.75f, 4.f, -0.75f, 
									   0, -0.75f, 0};
	private Kernel kernel = new Kernel(3, 3, kernelValues);
	
	public SharpFilter()
	{
	}
	
	public SharpFilter(int i)
	{
		if(i >= -10 && i <= 10)
		{
			// A centre of (i + 12)/3 and four sides of -(center - 1)/4 sum to 1. i = 0 gives the
			// default 4 and -0.75, and i = 10 gives about 7.33 and -1.58. i = -10 gives 2/3 with
			// positive sides of 1/12, which smooths instead. Out-of-range strengths keep the
			// default kernel.
			float center = (i + 12f)/3f;
			kernelValues[4] = center;
			
			kernelValues[7] = kernelValues[5] =kernelValues[3] = kernelValues[1] = -(center -1)/4f;
			kernel = new Kernel(3, 3, kernelValues);
		}
	}
	
	@Override
	public BufferedImage processImage(BufferedImage buffedImage)
    {
		if(buffedImage.getType() == BufferedImage.TYPE_3BYTE_BGR)
		{
			buffedImage = convertColorSpace(buffedImage, BufferedImage.TYPE_INT_RGB);
		}
		else if(buffedImage.getType() != BufferedImage.TYPE_INT_ARGB)
		{
			buffedImage = convertColorSpace(buffedImage, BufferedImage.TYPE_INT_ARGB );
		}
		// EDGE_NO_OP copies the one-pixel border unfiltered, because a 3×3 kernel cannot be
		// centred there.
		ConvolveOp blur = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
		WritableRaster temp = buffedImage.getRaster().createWritableTranslatedChild(0, 0);
		WritableRaster blurred = blur.filter(temp, null);
		
		return new BufferedImage(buffedImage.getColorModel(), blurred, true, null);
	}
	
    private static BufferedImage convertColorSpace(BufferedImage src, int type) 
    {
        ColorConvertOp op = new ColorConvertOp(null);
        BufferedImage converted = new BufferedImage(src.getWidth() , src.getHeight() , type);
        op.filter(src, converted);
        return converted;
    }
}

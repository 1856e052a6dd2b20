package com.gallarel.model.image;

import com.gallarel.util.ErrorHandler;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;

/**
 * A class to emboss an {@link BufferedImage}
 * 
 */
public class EmbossFilter implements ImageFilter {
	
	/**
	 * The emboss convolution kernel values.
	 */
	public float k[] = { -2f, 0f, 0f,
							 			0f, 1f, 0f,
							 			0f, 0f, 2f };
	
	/**
	 * The kernel is built from k here, so a change to k takes effect only when a new Kernel is
	 * made, as the constructor does.
	 */
	public Kernel kernel = new Kernel(3,3,k);								 			

	/**
	 * Instantiates a new base emboss image effect filter.
	 */
	public EmbossFilter() {
		
	}
	
	/**
	 * Instantiates a new base emboss image effect filter.
	 * 
	 * @param int depth 
	 *            ranges from -10 to +10; 0 gives the normal
	 *            emboss, higher values a harsher one
	 */
	public EmbossFilter(int depth)
	{
        if ((depth >= -10) && (depth <= 10)) {
		  	// The corner weights move in opposite directions, so the kernel always sums to 1.
		  	// Depth 10 gives -3 and 3; -10 gives -1 and 1.
		  	k[0] = -2 - (depth / 10f);
		  	k[8] = 2 + (depth / 10f);
		  	kernel = new Kernel(3,3,k); 
	    }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
	 */
	@Override
	public BufferedImage processImage(BufferedImage img) {
		// A custom, palette or grey picture is drawn into ARGB first, so its bands hold 8-bit colour levels.
		img = BrightenFilter.withColorBands(img);
		ConvolveOp cOP = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
		WritableRaster r = img.getRaster(); // create a source raster

		WritableRaster newImage;
		WritableRaster newraster;
		WritableRaster secondRaster;

		// A compatible raster with the same bands and size receives the result, so img itself is
		// not modified.
		secondRaster = r.createCompatibleWritableRaster();
		
		try {
			// Any failure from the convolution, for instance on an unsupported raster, falls back
			// to the copy below.
			newImage = cOP.filter(r, secondRaster);
		} catch (Exception e) {
			// fall back to an unmodified copy of the image
			ErrorHandler.logError(e);
			ColorModel clrMdl = img.getColorModel();
			boolean isAlphaPremultiplied = clrMdl.isAlphaPremultiplied();
			// copyData(null) allocates a new raster, so the fallback image does not share pixels
			// with img.
			newraster = img.copyData(null);
			return new BufferedImage(clrMdl,newraster,isAlphaPremultiplied,null);
		}
		
		return new BufferedImage(img.getColorModel(), newImage, 
				img.getColorModel().isAlphaPremultiplied(), null);
	}

}

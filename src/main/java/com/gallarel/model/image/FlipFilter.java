package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * A class to flip an {@link BufferedImage} 
 * vertically.
 *  
 */
public class FlipFilter implements ImageFilter{

	/**
	 * Instantiates a new flip filter.
	 */
	public FlipFilter() {

	}
	/* (non-Javadoc)
	 * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
	 */
	@Override
	public BufferedImage processImage(BufferedImage source){
		// A custom, palette or grey source is drawn into ARGB first, so its bands hold red, green and blue.
		source = BrightenFilter.withColorBands(source);
		WritableRaster sourceData = source.getRaster();

		// The raster's size is used, and the output image is created to match it.
		int width = sourceData.getWidth();
		int height = sourceData.getHeight();
		int col = 0;
		int row = 0;

		BufferedImage flipImg;
		int[] input;
		// An alpha-capable source produces an ARGB output with four bands; any other source
		// produces RGB with three.
		if (source.getColorModel().hasAlpha()) {
			flipImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			input = new int[4];
			 // set fully opaque (alpha byte)
			input[3] = 255;
		}
		else {
			flipImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			// getPixel fills one slot per source band, so the array length follows the output's
			// band count.
			input = new int[3];
		}
		WritableRaster targetData = flipImg.getRaster();

		for (int x = 0; x < width; x++){
			for (int y = 0; y < height; y++){
				col = x;
				// Row y is written to height - 1 - y, so the top row becomes the bottom. Columns
				// keep their place, making this a vertical flip only.
				row = (height -1 - y);
				sourceData.getPixel(x, y, input);
				targetData.setPixel(col, row, input);
			}
		}	
		return flipImg;
	}   
}

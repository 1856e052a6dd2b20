/*
 * Brightens midtones with a fixed gamma curve. The constructor fills a 256-entry lookup table
 * once, and processImage maps the first three samples of every pixel through it into a new image,
 * leaving the fourth sample unchanged.
 */
package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * A class to change the {@link BufferedImage} 
 * gamma value.
 * 
 *
 */
public class GammaFilter implements ImageFilter {
    
    private byte[] lookupTable = new byte[256];
    private double maxValue = 255.0;
    
    /**
     * Instantiates a new gamma filter.
     */
    public GammaFilter() {
	    // Each entry is 255 * (i / 255)^(2/3), truncated, so i = 64 gives about 101.5, which is
	    // stored as 101, while 0 and 255 stay fixed.
	    for (int i = 0; i < 256; i++) {
			lookupTable[i] = (byte)(int)(maxValue * Math.pow((i/maxValue), (2d/3d)));
	    }
    }
    
    /* (non-Javadoc)
     * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
     */
    @Override
    public BufferedImage processImage(BufferedImage source) {
    	
    	// Palette images get null instead of a filtered copy, so callers must handle a null
    	// result.
    	if (source.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
    		return null;
    	}
        
    	int S = 4;
    	int[] sample = new int[S];
    	int[] newSample = new int[S];
        source = BrightenFilter.withColorBands(source);
        // dest is created after withColorBands, so it has the same type and band layout as the
        // raster being read.
        BufferedImage dest = new BufferedImage(source.getWidth(), source.getHeight(), source.getType());
        
        WritableRaster sr = source.getRaster();
        WritableRaster dr = dest.getRaster();
        for (int x = 0; x < source.getWidth(); x++) {
            for (int y = 0; y < source.getHeight(); y++) {
                sr.getPixel(x, y, sample);

                newSample[0] = lookupTable[sample[0]];
                newSample[1] = lookupTable[sample[1]];
                newSample[2] = lookupTable[sample[2]];
                newSample[3] = sample[3];

                dr.setPixel(x, y, newSample);
            }
        }
        
        return dest;
    }

}

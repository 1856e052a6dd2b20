package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * A class to darken an {@link BufferedImage}
 *
 */
public class DarkenFilter implements ImageFilter {
    
    /** The gamma value with which to darken. */
    private double gamma = 1.3;
    
    /**
     * Instantiates a new darken filter.
     */
    public DarkenFilter() {

    }
    
    /**
     * Instantiates a new darken image effect filter.
     * 
     * @param int darkValue - between -10 and 10, higher values darken more
     */
    public DarkenFilter(int darkValue) {
        if ((darkValue >= -10) && (darkValue <= 10)) {
	    	// Maps -10..10 linearly onto gamma 1.0..1.6. -10 gives 1.0 (unchanged), 0 gives 1.3,
	    	// and 10 gives 1.6.
	    	gamma = 1 + ((darkValue + 10) / (100 / 3.0));
        }
    }
    
    /* (non-Javadoc)
     * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
     */
    @Override
    public BufferedImage processImage(BufferedImage source) {
        byte[] lookupTable = new byte[256];
        double maxRGBvalue = 255;
        
        for (int i = 0; i < 256; i++) {
		    // With gamma of 1 or more, each level maps to one at or below itself. 0 and 255 always
		    // stay fixed.
		    lookupTable[i] = (byte)(int)(maxRGBvalue * Math.pow((i/maxRGBvalue), gamma));
        }
        
        // Four slots hold every band of a pixel, up to RGBA.
        int S = 4;
        int[] sample = new int[S];
        int[] newSample = new int[S];
        source = BrightenFilter.withColorBands(source);
        // The output keeps the source image type, so both rasters have the same bands.
        BufferedImage dest = new BufferedImage(source.getWidth(), source.getHeight(), source.getType());

        WritableRaster sr = source.getRaster();
        WritableRaster dr = dest.getRaster();
    	for (int x = 0; x < source.getWidth(); x++) {
            for (int y = 0; y < source.getHeight(); y++) {
                sr.getPixel(x, y, sample);

                newSample[0] = lookupTable[sample[0]];
                newSample[1] = lookupTable[sample[1]];
                newSample[2] = lookupTable[sample[2]];
                // The fourth band, alpha when present, is copied unchanged.
                newSample[3] = sample[3];

                dr.setPixel(x, y, newSample);
            }
    	}
    	return dest;
    }
}

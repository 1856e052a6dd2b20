package com.gallarel.model.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * A class to brighten an {@link BufferedImage}, the counterpart of {@link DarkenFilter}.
 *
 */
public class BrightenFilter implements ImageFilter {
    
    /** The gamma value with which to brighten; below 1 lifts the levels. */
    private double gamma = 1 / 1.3;
    
    /**
     * Instantiates a new brighten filter.
     */
    public BrightenFilter() {

    }
    
    /**
     * Instantiates a new brighten image effect filter.
     * 
     * @param int brightValue - between -10 and 10, higher values brighten more
     */
    public BrightenFilter(int brightValue) {
        if ((brightValue >= -10) && (brightValue <= 10)) {
	    	// Maps -10..10 onto gamma 1.0..1/1.6, the inverse of the darken filter's gamma.
	    	gamma = 1 / (1 + ((brightValue + 10) / (100 / 3.0)));
        }
    }
    
    /* (non-Javadoc)
     * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
     */
    @Override
    public BufferedImage processImage(BufferedImage source) {
        int[] lookupTable = new int[256];
        double maxRGBvalue = 255;
        
        for (int i = 0; i < 256; i++) {
		    lookupTable[i] = (int)(maxRGBvalue * Math.pow((i/maxRGBvalue), gamma));
        }
        
        int S = 4;
        int[] sample = new int[S];
        int[] newSample = new int[S];
        source = withColorBands(source);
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

    /**
     * The image itself, or for a custom, palette or grey image an ARGB copy of it, so that its
     * raster holds 8-bit red, green and blue levels in bands that a new image of its type can take.
     * DarkenFilter and other filters use it too.
     */
    static BufferedImage withColorBands(BufferedImage source) {
        if (source.getType() == BufferedImage.TYPE_CUSTOM
                || source.getType() == BufferedImage.TYPE_BYTE_INDEXED
                || source.getType() == BufferedImage.TYPE_BYTE_BINARY
                || source.getType() == BufferedImage.TYPE_BYTE_GRAY
                || source.getType() == BufferedImage.TYPE_USHORT_GRAY) {
            BufferedImage converted = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = converted.createGraphics();
            g.drawImage(source, 0, 0, null);
            g.dispose();
            return converted;
        }
        return source;
    }
}

package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;

/**
 * A class to blur an {@link BufferedImage}
 *
 */
public class BlurFilter implements ImageFilter {
    
    private float[] kernelValues = {
	    0.11111111f, 0.11111111f, 0.11111111f,
	    0.11111111f, 0.11111111f, 0.11111111f,
	    0.11111111f, 0.11111111f, 0.11111111f
    };
    /**
     * The default kernel is a 3x3 box blur; its nine weights of 1/9 sum to about 1.
     */
    private Kernel kernel = new Kernel(3, 3, kernelValues);
    
    /**
     * Instantiates a new blurfilter.
     */
    public BlurFilter() {

    }
    
    /**
     * Instantiates a new blur image effect filter.
     * 
     * @param int blurRange - -10 to 10, higher values blur more
     */
    public BlurFilter(int blurRange) {
        if ((blurRange >= -10) && (blurRange <= 10)) {
    	    // Maps -10..10 to a square kernel side: -10 gives round(0.5) = 1 (no blur), 0 gives 6,
    	    // and 10 gives 11.
    	    int fullRangeValue = Math.round((blurRange + 11) / 2f);
    	
    	    float[] range = new float[fullRangeValue*fullRangeValue];
    	    for (int i = 0; i < range.length; i++) {
    		    // Equal weights that sum to 1 keep overall brightness unchanged.
    		    range[i] = 1f/(range.length);
    	    }
    		kernel = new Kernel(fullRangeValue, fullRangeValue, range);
        }
    }
    
    /* (non-Javadoc)
     * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
     */
    @Override
    public BufferedImage processImage(BufferedImage source) {
        // After this, source is TYPE_INT_RGB only if it was 3-byte BGR; every other type ends up
        // TYPE_INT_ARGB.
        if (source.getType() == BufferedImage.TYPE_3BYTE_BGR) {
            source = convertType(source, BufferedImage.TYPE_INT_RGB);
        } else if (source.getType() != BufferedImage.TYPE_INT_ARGB) {
            source = convertType(source, BufferedImage.TYPE_INT_ARGB);
        }
        
        // With EDGE_NO_OP, border pixels closer to the edge than half the kernel width are copied
        // unblurred.
        ConvolveOp cOP = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
        WritableRaster sr = source.getRaster();
        // The translated child puts the raster origin at (0, 0) before it is filtered.
        WritableRaster wr = cOP.filter(sr.createWritableTranslatedChild(0, 0), null);

        return new BufferedImage(source.getColorModel(), wr, true, null);
    }
    
    /**
     * Convert the color model of an image.
     * 
     * 
     * @param BufferedImage source - the image to convert.
     * @param type - the image type to convert to.
     * @return BufferedImage - the converted image.
     */
    private static BufferedImage convertType(BufferedImage source, int type) {
	    ColorConvertOp cco;
	    BufferedImage newImage;
	    
		// With no rendering hints, the conversion uses the color spaces of the source and
		// destination images.
		cco = new ColorConvertOp(null);
		newImage = new BufferedImage(source.getWidth(), source.getHeight(), type);
		cco.filter(source, newImage);
		return newImage;
    }
}

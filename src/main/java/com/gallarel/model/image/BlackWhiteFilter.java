package com.gallarel.model.image;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * A class to transform an {@link BufferedImage} to black and white.
 *
 */
public class BlackWhiteFilter implements ImageFilter {
    
    private float offset = 0f;
    
    /**
     * Instantiates a new black and white image effect filter.
     */
    public BlackWhiteFilter() {
    	
    }
    
    /**
     * Instantiates a new black and white image effect filter.
     * 
     * @param int offset - between -10 and 10; the percentage moved from
     * 			           the blue weight to the red weight when
     * 			           computing the gray value. Other values are ignored.
     */
    public BlackWhiteFilter(int offset) {
    	if ((offset >= -10) && (offset <= 10)) {
    		// Only -10 to 10 is accepted, turned into a fraction: 5 gives 0.05. Out-of-range
    		// values leave the offset at 0.
    		this.offset = (offset / 100f);
    	}
    }
    
    /* (non-Javadoc)
     * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
     */
    @Override
    public BufferedImage processImage(BufferedImage source) {
        // A custom, palette or grey source is drawn into ARGB first, so its bands hold red, green and blue.
        source = BrightenFilter.withColorBands(source);
        int width = source.getWidth();
        int height = source.getHeight();
        
        // the green weight is fixed
        float greenRange = 0.587f;
        
        // Four slots hold every band of a pixel, up to RGBA.
        int S = 4;
        int[] sample = new int[S];
        
        // compute our new red & blue range
        float redRange = 0.299f + (offset);
        // The offset is added to red and taken from blue, so the three weights always sum to 1.0.
        // With offset 0.05: 0.349, 0.587, 0.064.
        float blueRange = 0.114f - (offset);
        
        WritableRaster r = source.getRaster();
        // The output goes to a fresh raster with the same layout, so the source pixels are never
        // modified.
        WritableRaster wr = r.createCompatibleWritableRaster();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int[] pixel = r.getPixel(x, y, sample);
                int gray = (int) (redRange * pixel[0] + greenRange * pixel[1] + blueRange * pixel[2]);
                pixel[0] = gray;
                pixel[1] = gray;
                pixel[2] = gray;
                // Only the first three bands are replaced; a fourth band, such as alpha, is
                // written back unchanged.
                wr.setPixel(x, y, pixel);
            }
        }
        // The source color model is reused, so the new raster is read with the same band layout.
        BufferedImage dest = new BufferedImage(source.getColorModel(), wr, true, null);

        return dest;
    }   
    
}

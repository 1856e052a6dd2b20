package com.gallarel.model.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

/**
 * A class to transform an {@link BufferedImage} to the "dark blue" color palette.
 * 
 */
public class BlueFilter implements ImageFilter {
    
    	
		/**
		 * Built by the constructor, so each BlueFilter instance uses the palette of its own offset.
		 */
		private IndexColorModel colorModel;
		
		/**
		 * Instantiates a new BlueFilter.
		 */
		public BlueFilter()	{
			this(0);
		}
		
		/**
		 * Instantiates a new BlueFilter.
		 * @param offset - added to the blue component of the palette's
		 *                 dark, middle and light blue tones.
		 */
		public BlueFilter(int offset)	{	
			// Color rejects components outside 0-255, so offset must stay between -47 (dark blue)
			// and 19 (light blue).
			Color lightBlue = new Color(200, 202, offset + 236);
			Color midBlue = new Color(90, 91, offset + 108);
			Color darkBlue = new Color(31, 33, offset + 47);
    	
	    	float[] stopWeightings = {1f, 1f, 1f, 1f};
	    	Color[] stopColors = {Color.black, 
	    			         darkBlue, 
	    			         midBlue, 
	    			         lightBlue,
	    			         Color.white
	    			        };
	    		// Equal weights give each of the four segments 256 / 4 = 64 entries. Any rounding
	    		// shortfall is added to the last segment so the table totals 256.
	    		float[] stopSizes = new float[4];
	    		System.arraycopy(stopWeightings, 0, stopSizes, 0, 4);
	    		float totalAmount = 0f;
	    		for (int i = 0; i < 4; i++) {
	    			stopSizes[i] = stopSizes[i] / 4f; 
	    			stopSizes[i] = stopSizes[i] * 256;
	    			stopSizes[i] = (int)stopSizes[i];
	    			totalAmount = totalAmount + stopSizes[i];
	    		}
	    		if (totalAmount < 256f) {
	    			stopSizes[3] = stopSizes[3] + (256f - totalAmount);
	    		}

	    		// calculate LUT
	    		int[] gradientLUT = new int[256]; int k = 0;
	    		for (int i = 0; i < 4; i++) {
	    			int length = (int)stopSizes[i];
	    			int end = k + length;
	    			
	    			int start = stopColors[i].getRGB();
	    			int stop  = stopColors[i + 1].getRGB();
	    			
	    			int sr = (start >> 16) & 0xff; int er = (stop >> 16) & 0xff;
	    			int sg = (start >> 8) & 0xff;  int eg = (stop >> 8) & 0xff;
	    			int sb = (start) & 0xff;       int eb = (stop) 	  & 0xff;
	    			
	    			float r = er - sr;
	    			float g = eg - sg;
	    			float b = eb - sb;

	    			// Dividing by length - 1 makes a segment's last entry land exactly on the next
	    			// stop. With 64 entries the step is (end - start) / 63.
	    			if (length > 1) {
	    				r /= length-1; g /= length-1; b /= length-1;
	    			}

	    			for (int j = 0; j < length; j++) {					
	    				gradientLUT[k+j]= 0xff000000 | (((sr + (int)(r*j)) << 16) | ((sg + (int)(g*j)) << 8) | ((sb + 
	    				(int)(b*j))));
	    			}

	    			// Segments are laid end to end, so the four of them fill indices 0-255 in
	    			// order from black to white.
	    			k = end;
	    		}

                 // This is an 8-bit, 256-entry opaque palette with no transparent index (-1).
                 colorModel = new IndexColorModel (8, 256, gradientLUT, 0, false, -1, DataBuffer.TYPE_BYTE);
		}
		
		
    /* (non-Javadoc)
     * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
     */
    @Override
    public BufferedImage processImage(BufferedImage image) {
        BufferedImage source = image;
        // Gray conversion leaves one byte per pixel, which the palette then reads as an index from
        // 0 to 255.
        if (image.getType() != BufferedImage.TYPE_BYTE_GRAY) {
             BufferedImage buff = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
             Graphics2D g = buff.createGraphics();
             g.drawImage(source, 0, 0, null);
             g.dispose();
             source = buff;
        }
        
        // reinterpret the gray levels as indices into the palette
        image = new BufferedImage(colorModel, source.getRaster(), true, null);
        
        BufferedImage dest;
        Graphics2D g;
        // Redrawing into ARGB gives a direct-color result that no longer depends on the
        // palette.
        dest = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        g = dest.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        image.flush();
        
        return dest;
    }
}

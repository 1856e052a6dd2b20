/*
 * Tints an image with one colour. The constructor builds a 256-entry palette that runs from black
 * through a lowered, the given and a raised version of the colour up to white. processImage turns
 * the picture into 8-bit grey, reads each grey level as a palette index, redraws the result as
 * ARGB and then copies back the source's alpha.
 */
package com.gallarel.model.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

/**
 * A class to transform an {@link BufferedImage} to a single 
 * color palette.
 * 
 */
public class ColorFilter implements ImageFilter {
    
    /**
     * Built by the constructor; each ColorFilter instance keeps its own palette.
     */
    private IndexColorModel colorModel;
	
    /**
     * Instantiates a new ColorFilter.
     */
    public ColorFilter(int argb	)	{

    	// Only the red, green and blue bytes of argb feed the derived tones, and its alpha byte is
    	// dropped.
    	int R = (argb >> 16) & 0xFF;
    	int G = (argb >> 8) & 0xFF;
    	int B = argb & 0xFF;
    	
    	// get a decent range for upper, middle, and lower
    	// colors by adding/subtracting based on each 
    	// channel's value.
    	int ur = R + 82;
    	// Each channel of the lighter tone is raised by its own amount and capped at 255, so R =
    	// 200 gives 282, which is stored as 255.
    	if (ur > 0xFF) ur = 0xFF;
    	int ug = G + 72;
    	if (ug > 0xFF) ug = 0xFF;
    	int ub = B + 71;
    	if (ub > 0xFF) ub = 0xFF;

    	// Each channel of the darker tone is lowered and floored at 0, so R = 50 gives -66, which
    	// is stored as 0. lightColor takes these lowered values and midColor the raised ones, so
    	// the ramp grows brighter at each stop.
    	int lr = R - 116;
    	if (lr < 0x0) lr = 0x0;
    	int lg = G - 101;
    	if (lg < 0x0) lg = 0x0;
    	int lb = B - 101;
    	if (lb < 0x0) lb = 0x0;

    	Color midColor = new Color(ur, ug, ub);
    	Color playerColor = new Color(argb);
    	Color lightColor = new Color(lr, lg, lb);
        
    	float[] stopWeightings = {1f, 1f, 1f, 1f};
    	Color[] stopColors = {Color.black, 
    			         lightColor, 
    			         playerColor,
    			         midColor, 
    			         Color.white
    			        };
    		// With four equal weights each segment gets (1/4) * 256 = 64 entries, which total 256,
    		// so the top-up below stays idle. Any shortfall from truncation would be added to the
    		// last segment so that every table entry is filled.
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

    			// The colour difference is spread over length - 1 steps so the last entry of a
    			// segment reaches the next stop colour. For example, 0 to 100 over 64 entries
    			// steps by about 1.587, and entry 63 gives 100.
    			if (length > 1) {
    				r /= length-1; g /= length-1; b /= length-1;
    			}

    			// Every entry is opaque (alpha 0xff), and the next segment starts again at its own
    			// stop colour at index k = end.
    			for (int j = 0; j < length; j++) {					
    				gradientLUT[k+j]= 0xff000000 | (((sr + (int)(r*j)) << 16) | ((sg + (int)(g*j)) << 8) | ((sb + 
    				(int)(b*j))));
    			}

    			k = end;
    		}

             // The palette is 8-bit, has no transparent index (-1) and carries no alpha in its
             // entries.
             colorModel = new IndexColorModel (8, 256, gradientLUT, 0, 
                                                     false, -1, DataBuffer.TYPE_BYTE);    	
            
    }
		
	
		
    /* (non-Javadoc)
     * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
     */
    @Override
    public BufferedImage processImage(BufferedImage source) {
        // The caller's image is kept here because source is replaced by its grey copy, and its
        // alpha is needed at the end.
        BufferedImage clean = source;
        BufferedImage dest;
        // Drawing into TYPE_BYTE_GRAY leaves one band per pixel whose value 0..255 becomes the
        // palette index, so dark pixels map to the black end and bright ones to the white end.
        if (source.getType() != BufferedImage.TYPE_BYTE_GRAY) {
             BufferedImage buff = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
             Graphics2D g = buff.createGraphics();
             g.drawImage(source, 0, 0, null);
             g.dispose();
             source = buff;
        }
        
         // reinterpret the gray levels as indices into the palette
         dest = new BufferedImage(colorModel, source.getRaster(), true, null);
        
         BufferedImage buff = dest;
         // Redrawing into ARGB gives a direct-colour result, and the palette image buff is then
         // flushed.
         dest = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
         Graphics2D g = dest.createGraphics();
         g.drawImage(buff, 0, 0, null);
         g.dispose();
         buff.flush();
        
        // restore the original alpha channel
        if (clean.getColorModel().hasAlpha() == true) {
			// The grey conversion and the palette discard transparency, so each row's alpha byte
			// is copied from the original while the tinted red, green and blue are kept.
			int[] rgbArray = new int[dest.getWidth()];
			int[] alphaArray = new int[dest.getWidth()];
		
			for (int i = 0; i < dest.getHeight(); i++) {
				dest.getRGB(0, i, rgbArray.length, 1, rgbArray, 0, 1);
			    clean.getRGB(0, i, alphaArray.length, 1, alphaArray, 0, 1);
								
				for (int j = 0; j < rgbArray.length; j++) {
					rgbArray[j] = (rgbArray[j] & 0x00FFFFFF) | (alphaArray[j] & 0xFF000000);
				}
				dest.setRGB(0, i, rgbArray.length, 1, rgbArray, 0, 1);
			}
		}
		return dest;
    }

}

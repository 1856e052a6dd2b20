package com.gallarel.model.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Random;

public class PaintFilter implements ImageFilter
{
	private int[] pixelBuffer = new int[4];
	private int strength = 0;
	
	public PaintFilter()
	{
	}
	
	public PaintFilter(int aStrength)
	{
		// Strengths outside -10..10 are ignored, leaving 0.
		if(aStrength >= -10 && aStrength <= 10)
			strength += aStrength;
	}

	@Override
	public BufferedImage processImage(BufferedImage input)
	{
		// A custom, palette or grey input is drawn into ARGB first, so its bands hold red, green and blue.
		input = BrightenFilter.withColorBands(input);
		int w = input.getWidth();
        int h = input.getHeight();
        int type;
        // A BufferedImage cannot be constructed with TYPE_CUSTOM, so such input is painted onto
        // ARGB.
        if ((type = input.getType()) == BufferedImage.TYPE_CUSTOM)
        	type = BufferedImage.TYPE_INT_ARGB;
        
         WritableRaster raster = input.getRaster();
        
        BufferedImage outputImage = new BufferedImage(w, h, type);
        Graphics2D g = outputImage.createGraphics();
        // The copied input stays visible wherever no stroke lands.
        g.drawImage(input, 0, 0, null);
        
        // The size has to good enough to make an approximation
        // of the image, about 5% should do it
        int size = (int) (w * h * 0.05F);
          
        // the maximum line length
        int maxLength = (h / 600);
        // h/600 is integer division, so below 600 rows it is 0 and the floor of 5 applies. At
        // h=1200, strength 0 gives round(10*2)=20 and strength 10 gives 27.
        maxLength = Math.round((strength + 30f) / 3f * maxLength);
        if (maxLength < 5) maxLength = 5;
        
        Random rng = new Random();

        for (int i = 0; i < size; i++) {
            // nextInt needs a positive bound, so width and height must be at least 2. The last
            // column and row are never used as stroke centres.
            int x0 = rng.nextInt(w-1);
            int y0 = rng.nextInt(h-1);
            int  r = rng.nextInt(maxLength)+ 1;
            g.setColor(getPixelColor(raster, x0, y0));
            // askew line
            if (strength <= 0)
            {
            	g.drawLine(x0 - r, y0 + r, x0 + r, y0 - r);
            }
            // crosshatched line(s)
            else if (strength >= 5)
            {
            	g.drawLine(x0 + r, y0 + r, x0 - r, y0 - r);
            	g.drawLine(x0 - r, y0 + r, x0 + r, y0 - r);
            }
            // one of the two diagonals, chosen at random
            else {
                if (rng.nextBoolean())
                	g.drawLine(x0 - r, y0 + r, x0 + r, y0 - r);
                else
                    g.drawLine(x0 + r, y0 + r, x0 - r, y0 - r);
            }
        }
        g.dispose();
		return outputImage;
	}
	
    /**
     * Reuses pixelBuffer, so one instance must not be used from several threads at once. Three
     * bands give an opaque colour; otherwise the fourth band is taken as alpha.
     */
    public Color getPixelColor(WritableRaster raster, int x, int y)
    {
    	raster.getPixel(x, y, pixelBuffer);
    	
    	if(raster.getNumBands() == 3)
    	{
    		return new Color(pixelBuffer[0], pixelBuffer[1],pixelBuffer[2]);
    	}
    	else return new Color(pixelBuffer[0], pixelBuffer[1],pixelBuffer[2],pixelBuffer[3]);
    }
}

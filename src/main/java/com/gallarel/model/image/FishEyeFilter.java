package com.gallarel.model.image;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * A class that applies a fish eye distortion 
 * to an {@link BufferedImage}.
 * 
 */
public class FishEyeFilter implements ImageFilter {
    
	
	/**
	 * Instantiates a new fish eye filter.
	 */
	public FishEyeFilter() {

	}
	
	public FishEyeFilter(int strength) {		
        if ((strength >= -10) && (strength <= 10)) {
        	double d = ((double) strength);
        	// Maps -10..10 to a strength of 2/3..22/3; 0 gives 4. Values out of range keep the
        	// default of 3.
        	this.strength = (12.0d + d) / 3.0d;
        }
	}
	
	/*
	 * Older fish eye implementation, mapping each pixel through
	 * a power of its distance from the center.
	 */
	public BufferedImage processImage_Old(BufferedImage source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int w2 = w / 2;
        int h2 = h / 2;
        Point center = new Point(0, 0);
        double radius = Math.sqrt(w * w / 4.0 + h * h / 4.0);

        int S = 4;
        int[] sample = new int[S];
        WritableRaster sr = source.getRaster();
        WritableRaster dr = sr.createCompatibleWritableRaster();
        
        for (int x = 0; x < w; x++) {
        	for (int y = 0; y < h; y++) {
	            double dist = center.distance(x - (w2 - 1), y - (h2 - 1));
	            double angle = Math.atan2(y - (h2 - 1), x - (w2 - 1));
	            double pointPow = Math.pow(dist, 2.005);
	            double dstPointX = (pointPow / radius) * Math.cos(angle);
	            double dstPointY = (pointPow / radius) * Math.sin(angle);
	            int dstX = (int) dstPointX + (w2 - 1);
	            int dstY = (int) dstPointY + (h2 - 1);
	 
	            if ((dstX < w) && (dstY < h)) {
	                if ((dstX >= 0) && (dstY >= 0)) {
	                    sr.getPixel(dstX, dstY, sample);
	                    dr.setPixel(x, y, sample);
	                }
	            }
        	}
        }
       	
        BufferedImage dest = new BufferedImage(source.getColorModel(), dr, true, null);
        
		return dest;
	}
	
    /**
     * processImage overwrites radius and the center on every call, so distort always uses the size
     * of the most recent image.
     */
    private double strength = 3;  // strength value
    private double radius = 60;        // "spread" of effect

    private double centerX = 0.0d;
    private double centerY = 0.0d;

	
	/* (non-Javadoc)
	 * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
	 */
	@Override
	public BufferedImage processImage(BufferedImage source) {	      
        // source
        int w = source.getWidth();
        int h = source.getHeight();
        // Radius is half the diagonal; 200x100 gives sqrt(10000 + 2500) ≈ 111.8. A corner is
        // therefore at a normalized distance of 1.
        radius = Math.sqrt(w * w / 4.0 + h * h / 4.0);
	    centerX = w / 2.0;
	    centerY = h / 2.0;
	    
        int S = 4;
        int[] sample = new int[S];
        WritableRaster sr = source.getRaster();
        // The output raster starts zeroed, so any pixel whose mapped source falls outside the
        // image stays zero.
        WritableRaster dr = sr.createCompatibleWritableRaster();

        double [] src = new double[2];
        double [] dst = new double[2];

        // for each of the rows in this region
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// convert to double
				src[0] = x;
				src[1] = y;
				// The mapping runs from destination to source, so every output pixel is sampled
				// and the result has no gaps.
				distort(src, dst);
	            int dstX = (int)dst[0];
	            int dstY = (int)dst[1];
	            
	            // Bounds are tested on the doubles before truncation. A value such as -0.5 would
	            // otherwise truncate to 0 and be accepted.
	            if ((dst[0] < w) && (dst[1] < h)) {
	                if ((dst[0] >= 0) && (dst[1] >= 0)) {
	                	sr.getPixel(dstX, dstY, sample);
	                    dr.setPixel(x, y, sample);
	                }
	            }
			}
		}	
        BufferedImage dest = new BufferedImage(source.getColorModel(), dr, true, null);
        
		return dest;
	}

	/**
	 * Maps a destination pixel position to the source position
	 * it is sampled from.
	 * 
	 * @param src - the destination position (x, y)
	 * @param dst - receives the source position (x, y)
	 */
	private void distort(double [] src, double [] dst) {
		// check if inside our working radius
		if(	(Math.abs(src[0]-centerX) >= radius) || 
			(Math.abs(src[1]-centerY) >= radius) ) {
			dst[0] = src[0];
			dst[1] = src[1];
			return;
		}

        // Equal to tanh(|strength| / 2) and always below 1; strength 4 gives about 0.964.
        final double expc = (2.0 / (1.0 + Math.exp(-Math.abs(strength)))) - 1.0;

        // Normalized offsets, where 1.0 equals the half-diagonal radius.
        double xpos = (src[0] - centerX) / radius;
        double ypos = (src[1] - centerY) / radius;
        double dist = Math.sqrt(xpos * xpos + ypos * ypos);

        double weight = 1;
        // The weight is 1 within 0.6, fades along a cosine to 0 at 1.0, and is 0 beyond. At 0.8 it
        // is (1 + cos(π/2)) / 2 = 0.5.
        if (dist < 0.6) {
        	// roi of a certain radius from the center 
        	// is all true and no false (warp)
        	weight = 1.0;
        } else if (dist < 1.0) {
        	// edges of a certain thickness surrounding the
        	// roi are a fade from true to false (warp fade)
        	// smoothing with cosine function
        	weight = (1+Math.cos(((Math.PI*(dist-0.6))/0.4)))/2;
        } else {
        	// region outside the radius and edges 
        	// (warp region outside border) is all false 
        	// (this region is unmodified)
        	weight = 0;
        }
        
        double dist2 = dist;
        boolean dontChangeTheEdgeOrOutside = (dist > 1.0);
        if (!dontChangeTheEdgeOrOutside) {
	        if (strength > 0) { // positive
	            // Inverts d = tanh(s·r/2) / tanh(s/2), so dist 0 stays 0 and dist 1 stays 1. At
	            // strength 4, dist 0.5 maps to about 0.263, which magnifies the center.
	            double distReversed = (2.0 / (1.0 + (expc * dist))) - 1.0;
	            if (distReversed > 0) {
	    	        	distReversed = (-(1.0/strength) * Math.log(distReversed));
		    	        dist = (((1.0-weight)*dist2) + (weight*distReversed));
	            } else {
	    	        dist = -1;
	            }
	        } else if (strength < 0) { // negative
	        	double div = (1.0+Math.exp(strength*dist));
	        	// shift to a range of 0-1
	        	div = 2.0/(div);
	        	// shift to a range of -1 to 1
	        	div -= 1;
		        dist = ((weight/expc) * div) + ((1.0-weight) * dist2);
	        }
        }
        
        double xnew;
        double ynew;
        if (dist != -1) {
        	// The exact center has dist2 0; mapping it to the center avoids a 0/0 division.
        	if (dist2 != 0) {
        		// Scaling by dist / dist2 changes only the distance from the center and keeps the
        		// direction.
        		xnew = (dist / dist2 * xpos);
        		ynew = (dist / dist2 * ypos);
        	} else {
        		xnew = 0;
        		ynew = 0;
        	}
        } else {
        	xnew = -2;
        	ynew = -2;
        }
        dst[0] = (centerX + (xnew * radius));
        dst[1] = (centerY + (ynew * radius));
	}

}

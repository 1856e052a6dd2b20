/*
 * Converts every pixel of img.bitmap from sRGB to CIE L*a*b* and records four boolean tests on L,
 * a and b for each pixel in eye_templates[x][y]. The array must be at least width by height by 4.
 * Indices 0 and 1 always hold the same a/b test, whose lower a bound is the caller's threshhold,
 * while indices 2 and 3 test fixed boxes.
 */
package com.gallarel.image.redeye;

import java.awt.image.BufferedImage;

public class ColorUtils implements RedEyeConstants
{
	public static final void rgb2Lab(RedEyeImage img, boolean [][][] eye_templates, double threshhold)
    {
		int width = img.bitmap.getWidth();
    	int height = img.bitmap.getHeight();
        
        double L, a, b;
        double x, y, z;
        double X, Y, Z;
    	int rgb;
    	int r, g, blue;
    	double rNorm, gNorm, bNorm;
    	BufferedImage bmp = img.bitmap;
    	for (int i=width; --i>=0;)
            for (int j=height; --j>=0;)
            {
            	rgb = bmp.getRGB(i, j);

            	r = (rgb >> 16) & 0xff;
                g  = (rgb >> 8) & 0xff;
                blue = rgb & 0xff;
                rNorm = (double)r / 255.0;
                gNorm = (double)g / 255.0;
                bNorm = (double)blue / 255.0;
                // RGB to XYZ, already scaled by the white point
                x = rNorm*0.43395276+gNorm*0.37621941+bNorm*0.18982783;
                y = rNorm*0.212671+gNorm*0.71516+bNorm*0.072169;
                z = rNorm*0.01775791+gNorm*0.10947652+bNorm*0.87276557;
                
                // Uses the standard CIE cube root with a linear segment below 0.008856, where
                // 0.13793103448 is 16/116. Worked number: white (255,255,255) gives x=y=z=1.0
                // because each row of weights sums to 1, so L=100, a=0 and b=0.
                X = x <= 0.008856 ? x*7.787+0.13793103448 : Math.pow(x, 0.33333333333);
                Y = y <= 0.008856 ? y*7.787+0.13793103448 : Math.pow(y, 0.33333333333);
                L = y <= 0.008856 ? y*903.3 : Math.pow(y, 0.33333333333)*116.0-16.0;
                Z = z <= 0.008856 ? z*7.787+0.13793103448 : Math.pow(z, 0.33333333333);
                a = 500.0*(X-Y);
                b = 200.0*(Y-Z);
                
                // Lab ranges for the eye templates
                eye_templates[i][j][0] = b < 43.0 && b > -23.0 && a > threshhold && a < 120.0;
                eye_templates[i][j][1] = eye_templates[i][j][0];
                eye_templates[i][j][2] = L > 72.1875 && L< 96.5625 && a > -11.25 && a < 4.6875 && b > -12.1875 && b < 7.5;
                eye_templates[i][j][3] = L > 43.3593 && L< 99.6093 && a > 1.5 && a < 43.125 && b > -4.6875 && b < 34.6875;
            }
    }
}

/*
 * Checks the red-eye Gaussian filter. Quick filtering of a 9 by 9 black image with one white pixel
 * spreads that pixel to its neighbours and keeps the total brightness. A mask built by
 * doGaussianMask has five weights that add up to one.
 */
package com.gallarel.image.redeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class GaussianFilterTest {

    @Test
    public void quickFilteringSpreadsABrightPixelAndKeepsItsBrightness() {
        BufferedImage bi = new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(4, 4, 0xFFFFFF);
        RedEyeImage img = new RedEyeImage(bi);

        GaussianFilter.doQuickFiltering(img);

        int centre = img.getPixelComponents(4, 4)[0];
        int beside = img.getPixelComponents(5, 4)[0];
        assertTrue(centre > beside && beside > 0);
        // (7,7) is three steps from the centre on each axis, outside the spread.
        assertEquals(0, img.getPixelComponents(7, 7)[0]);
        int sum = 0;
        for (int x = 2; x <= 6; x++) {
            for (int y = 2; y <= 6; y++) {
                sum += img.getPixelComponents(x, y)[0];
            }
        }
        // The 5 by 5 square around (4,4) must still hold about the original 255 of red, within 10,
        // so the blur moves brightness without adding or losing much.
        assertEquals(255, sum, 10);
    }

    @Test
    public void gaussianMaskDropsWeightsUnderTheCutoffAndSumsToOne() {
        double[] mask = GaussianFilter.doGaussianMask(1, 3);
        double sum = 0;
        for (double w : mask) {
            sum += w;
        }
        assertEquals(1.0, sum, 1e-9);
        // With five weights, the middle and largest one sits at index 2.
        assertEquals(5, mask.length);
        assertEquals(0.403, mask[2], 0.001);
    }
}

/*
 * Draws a 40 by 40 skin-coloured image with a red disc in its middle and runs
 * RedEyeAlgorithm.processImage on it. The disc's centre must lose more than 60 of its red, while a
 * skin corner keeps its red within 5. The source image must still read 210 at the centre. A null
 * image must give a null result.
 */
package com.gallarel.image.redeye;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class RedEyeAlgorithmTest {

    private static BufferedImage faceWithRedPupil() {
        BufferedImage bi = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(new Color(225, 190, 160));
        g.fillRect(0, 0, 40, 40);
        g.setColor(new Color(210, 20, 25));
        // The disc covers 15 to 25 on each axis, so its centre is (20,20), the pixel sampled
        // later, while (3,3) is plain skin.
        g.fillOval(15, 15, 10, 10);
        g.dispose();
        return bi;
    }

    private static int red(BufferedImage bi, int x, int y) {
        // Red sits in bits 16 to 23 of the packed RGB value.
        return (bi.getRGB(x, y) >> 16) & 0xFF;
    }

    @Test
    public void aRedPupilLosesItsRedAndTheSkinAroundItStays() {
        BufferedImage source = faceWithRedPupil();

        BufferedImage fixed = RedEyeAlgorithm.processImage(source, false, 30);

        assertTrue(red(fixed, 20, 20) < red(source, 20, 20) - 60);
        assertTrue(Math.abs(red(fixed, 3, 3) - red(source, 3, 3)) < 5);
        assertTrue("the caller's image is left as it was", red(source, 20, 20) == 210);
    }

    @Test
    public void noImageGivesNoResult() {
        assertNull(RedEyeAlgorithm.processImage(null, true, 1.0));
    }
}

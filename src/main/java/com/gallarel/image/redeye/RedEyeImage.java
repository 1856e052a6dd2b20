/*
 * Wraps a BufferedImage with bounds-aware pixel access for the red-eye code: reads outside the
 * image return white, and writes to column 0, row 0 or past the edges are dropped. cloneImage
 * gives a separate pixel copy to work on, applyMask turns a boolean mask into a black-on-white
 * image, and showImage opens a window for viewing a result.
 */
package com.gallarel.image.redeye;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Wrapper für ein BufferedImage
 **/
public class RedEyeImage {
    BufferedImage bitmap;

    public RedEyeImage(BufferedImage bi) {
        bitmap = bi;
    }

    public RedEyeImage cloneImage() {
        // Images of TYPE_CUSTOM cannot be created from a type code, so the copy is built from the
        // source's color model and a compatible raster instead.
        BufferedImage newImage = (bitmap.getType() == BufferedImage.TYPE_CUSTOM)
                ? new BufferedImage(bitmap.getColorModel(),
                        bitmap.getRaster().createCompatibleWritableRaster(),
                        bitmap.isAlphaPremultiplied(), null)
                : new BufferedImage(bitmap.getWidth(),
                        bitmap.getHeight(), bitmap.getType());
        // Copies the pixels so that later edits to the clone leave the source untouched.
        newImage.setData(bitmap.getRaster());

        return new RedEyeImage(newImage);
    }

    /**
     * Marks all pixels whose layer 0 is true in black, all others in white.
     * Row and column 0 are left untouched.
     * @param red mask
     */
    final void applyMask(boolean[][][] red, final int interestingLayer) {
        // Only layer 0 of the mask is read, and the mask must be no larger than the bitmap,
        // because setRGB here has no bounds check.
        int mm = red.length;
        int nn = red[0].length;
        final BufferedImage bi = bitmap;

        for (int ii = mm - 1; ii > 0; ii--) {
            for (int jj = nn - 1; jj > 0; jj--) {
                if (red[ii][jj][0]) {
                    bi.setRGB(ii, jj, 0x00000000);
                } else {
                    bi.setRGB(ii, jj, 0x00FFFFFF);
                }
            }
        }
    }

    final void setPixel(final int i, final int j, final int[] cc) {
        //ignore upper and lower edge

        //avoid segmentation violations!!!!!!!!!!!
        if ((i <= 0) || (j <= 0) || (i >= bitmap.getWidth()) ||
                (j >= bitmap.getHeight())) {
            return;
        }

        // Packs the components as 0xRRGGBB with zero alpha, e.g. {255, 0, 0} gives 0xFF0000;
        // components above 255 spill into the next channel.
        int newRGB = (cc[0] << 8 << 8) + (cc[1] << 8) + cc[2];
        bitmap.setRGB(i, j, newRGB);
    }

    final void setPixelRgb(final int i, final int j, final int newRGB) {
        //ignore upper and lower edge
        if ((i <= 0) || (j <= 0) || (i >= bitmap.getWidth()) ||
                (j >= bitmap.getHeight())) {
            return;
        }

        bitmap.setRGB(i, j, newRGB);
    }

    final int getPixel(final int i, final int j) {
        if ((i < 0) || (j < 0) || (i >= bitmap.getWidth()) ||
                (j >= bitmap.getHeight())) {
            // Out-of-range reads come back as white, the value createStats treats as no region, so
            // neighbour tests at the image border see a boundary.
            return 0x00FFFFFF;
        }

        return bitmap.getRGB(i, j) & 0x00FFFFFF;
    }

    final int[] getPixelComponents(int i, int j) {
        int[] colors = new int[3];
        colors[0] = colors[1] = colors[2] = 255;

        if ((i < 0) || (j < 0) || (i >= bitmap.getWidth()) ||
                (j >= bitmap.getHeight())) {
            return colors;
        }

        int rgb = bitmap.getRGB(i, j);
        int red = (rgb >> 16) & 0x000000FF;
        int green = (rgb >> 8) & 0x000000FF;
        int blue = (rgb) & 0x000000FF;

        colors[0] = red;
        colors[1] = green;
        colors[2] = blue;

        return colors;
    }

    static void showImage(BufferedImage image, String text) {
        JFrame frame = new JFrame("");

        // Closing this window ends the whole program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JScrollPane p = new JScrollPane(new JLabel(new ImageIcon(image)));
        p.setPreferredSize(new Dimension(640, 480));
        frame.getContentPane().add(p);

        frame.setTitle(text);
        frame.pack();

        // The frame is made visible on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.setLocationRelativeTo(null);
                    frame.setVisible(true);
                }
            });
    }
}

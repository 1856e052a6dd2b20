package com.gallarel.image.redeye;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

/**
 * Red eye correction algorithm
 **/
public class RedEyeAlgorithm implements RedEyeConstants{

    /**
     * Entfernt rote Augen aus dem Bild; gibt null zurück, wenn kein Bild übergeben wurde.
     */
    public static BufferedImage processImage(BufferedImage testImage,
            boolean useFiller, double boost) {

        // A null image returns null at once; nothing is allocated or processed.
        if (testImage != null) {
            //wrapped input image

            RedEyeImage testWrapper = new RedEyeImage(testImage);

            //background image, corrected at the end
            RedEyeImage baseImage = testWrapper.cloneImage();
            //test image containing only eyes
            RedEyeImage returnWrapper = testWrapper.cloneImage();

            // Mask indexed [x][y][layer]. Layer 0 is read by applyMask, layer 1 is written by
            // dilate and read by erode, and layers 2 and 3 are counted in createStats.
            boolean[][][] red = new boolean[testWrapper.bitmap.getWidth()][testWrapper.bitmap.getHeight()][5];

            //Rot-Maske erstellen
            //wähle alle Pixel die mit einer gewissen Wahrscheinlichkeit rot sind
            ColorUtils.rgb2Lab(testWrapper, red, boost);
            //let them grow
            dilate(red);

            // Dilate followed by erode closes small gaps in the layer 0 selection, while layer 1
            // still holds the grown version.
            if (useFiller) {
                //erode - shrink regions again (results from dilate are still available)
                //needed to get region containing only reddish pixels
                erode(red);
                // Selected pixels become black and all others white; the zones are then built on
                // this black/white image.
                returnWrapper.applyMask(red, 0);

                //create zones in filtered image, zonifier returns number of regions
                final int results = Filler.zonifier(returnWrapper, 0);

                //create stats
                double[][] stats = createStats(returnWrapper, red, results);

                //go through all pixels and remove all regions classified as invalid
                BufferedImage bi = returnWrapper.bitmap;
                int w = bi.getWidth();
                int h = bi.getHeight();

                // Index 0 is skipped, matching applyMask, which never writes row or column 0.
                // Region pixels carry their region number as RGB, so stats row rgb - 1 requires
                // numbers 1..results.
                for (int i = 1; i < w; i++) {
                    for (int j = 1; j < h; j++) {
                        int rgb = bi.getRGB(i, j) & 0x00FFFFFF;

                        if (rgb != 0x00FFFFFF) {
                            // Column 5 is the classification; a rejected region is painted back to
                            // white background.
                            if (stats[rgb - 1][5] == 0) {
                                bi.setRGB(i, j, 0x00FFFFFF);
                            }
                        }
                    }
                }
            } else {
                //use the mask directly without classification
                returnWrapper.applyMask(red, 0);
            }

            // remove reads the red channel of the mask: black means full correction and white
            // leaves the pixel as it is.
            GaussianFilter.doQuickFiltering(returnWrapper);
            remove(baseImage, returnWrapper);

            // The corrected image is the clone's own BufferedImage, not the one passed in.
            return baseImage.bitmap;
        } else {
            return null;
        }
    }

    /**
     * Befüllt ein Array mit den Eigenschaften des betrachteten Bildausschnitts.
     *
     * @param testWrapper image containing the numbered regions
     * @param red mask layers
     * @param results number of regions
     * @return statistics per region
     */
    public static double[][] createStats(RedEyeImage testWrapper, boolean[][][] red,
            final int results) {

        double[][] stats = new double[results][12];
        final int width = testWrapper.bitmap.getWidth();
        final int height = testWrapper.bitmap.getHeight();

        // The bounding box starts inverted (min = image size, max = 0), so the first border pixel
        // sets both ends.
        for (int i = 0; i < results; i++) {
            //stats: 0->size,1->circumference
            //2->compactness (4*pi*size/circumference^2), 3->first test,4->second test
            //5->classification, 6->xmin,7->xmax,8->ymin,9->ymax
            //10->rectfraction, 11 = colored area in extended rect
            stats[i][6] = width; //x min
            stats[i][7] = 0; //x max
            stats[i][8] = height; //y min
            stats[i][9] = 0; //y max
        }

        for (int i = 1; i < testWrapper.bitmap.getWidth(); i++) {
            for (int j = 1; j < testWrapper.bitmap.getHeight(); j++) {
                // getPixel returns white outside the image, so regions touching the right or
                // bottom edge get border pixels there.
                int rgb = testWrapper.getPixel(i, j);

                if (rgb != 0x00FFFFFF) {
                    stats[rgb - 1][0]++; //size

                    // A pixel is a border pixel if any of its 8 neighbours differs. The box uses
                    // border pixels only, which is enough because a region's extreme pixels always
                    // have a foreign neighbour.
                    if ((testWrapper.getPixel(i + 1, j) != rgb) ||
                            (testWrapper.getPixel(i + 1, j + 1) != rgb) ||
                            (testWrapper.getPixel(i + 1, j - 1) != rgb) ||
                            (testWrapper.getPixel(i - 1, j + 1) != rgb) ||
                            (testWrapper.getPixel(i - 1, j - 1) != rgb) ||
                            (testWrapper.getPixel(i - 1, j) != rgb) ||
                            (testWrapper.getPixel(i, j - 1) != rgb) ||
                            (testWrapper.getPixel(i, j + 1) != rgb)) {
                        stats[rgb - 1][1]++; //circumference

                        //ist der Pixel am Rand eines ansonsten
                        //gleichfarbigen Bereichs.

                        //set min/max coords
                        if (i < stats[rgb - 1][6]) {
                            stats[rgb - 1][6] = i;
                        }

                        if (i > stats[rgb - 1][7]) {
                            stats[rgb - 1][7] = i;
                        }

                        if (j < stats[rgb - 1][8]) {
                            stats[rgb - 1][8] = j;
                        }

                        if (j > stats[rgb - 1][9]) {
                            stats[rgb - 1][9] = j;
                        }
                    }
                }
            }
        }

        //now do classification
        for (int i = 0; i < results; i++) {
            //check for sane width/height relation
            if (((stats[i][7] - stats[i][6]) / (stats[i][9] - stats[i][8])) > 1) {
                // rectfraction is long side over short side and is always >= 1; a box 20 wide and
                // 10 high gives 2.0.
                stats[i][10] = (stats[i][7] - stats[i][6]) /
                    (stats[i][9] - stats[i][8]);
            } else {
                stats[i][10] = (stats[i][9] - stats[i][8]) /
                    (stats[i][7] - stats[i][6]);
            }

            stats[i][5] = 1;
            // Compactness 4*pi*A/P^2; for A = 100 and P = 40 this is about 0.785, and a disc comes
            // close to 1.
            stats[i][2] = (4 * Math.PI * stats[i][0]) / (Math.pow(stats[i][1], 2));

            //region must have a border
            if ((stats[i][0] / stats[i][1]) < 1.1) {
                // A size/border ratio below 1.1 means almost every pixel is a border pixel, as in
                // thin or tiny shapes; 30 pixels with 28 on the border give 1.07.
                stats[i][5] = 0;
            }

            //size must be between 11 and 1000
            if ((stats[i][0] < 11) || (stats[i][0] > 1000)) {
                stats[i][5] = 0;
            }

            //relation (rectfraction / compactness) vs. threshold
            if (stats[i][10] / stats[i][2] > 5.4) {
                // Rejects elongated or ragged shapes; for example 2.0 / 0.3 = 6.7 is rejected.
                stats[i][5] = 0;
            }
        }

        //first test:
        for (int i = 0; i < results; i++) {
            // These stay 0 for regions rejected earlier, so the test below keeps them rejected.
            double f2 = 0;
            double f1 = 0;

            //only tested on regions still classified as valid
            if (stats[i][5] == 1) {
                //calculate extended region taking care for image size

                final double roiXwidth = stats[i][7] - stats[i][6];
                final double roiYwidth = stats[i][9] - stats[i][8];
                // First window: 1.5 box widths on each side in x and 0.5 box heights in y, clamped
                // to the image. An x range of 100..110 becomes 85..125.
                int tmpXstart = (int) (stats[i][6] - (roiXwidth * 1.5));

                if (tmpXstart < 0) {
                    tmpXstart = 0;
                }

                int tmpXend = (int) (stats[i][7] + (roiXwidth * 1.5));

                if (tmpXend > (testWrapper.bitmap.getWidth() - 1)) {
                    tmpXend = (testWrapper.bitmap.getWidth() - 1);
                }

                //similar for y
                int tmpYstart = (int) (stats[i][8] - (roiYwidth * 0.5));

                if (tmpYstart < 0) {
                    tmpYstart = 0;
                }

                int tmpYend = (int) (stats[i][9] + (roiYwidth * 0.5));

                if (tmpYend > (testWrapper.bitmap.getHeight() - 1)) {
                    tmpYend = (testWrapper.bitmap.getHeight() - 1);
                }

                // Window area minus the region's own size; this is the basis for the f2
                // percentage.
                final double roiAreaTemp = ((tmpXend - tmpXstart) * (tmpYend -
                    tmpYstart)) - stats[i][0];

                // count pixels of mask layer 2 in the extended region
                for (int x1 = tmpXstart; x1 <= tmpXend; x1++) {
                    for (int y1 = tmpYstart; y1 <= tmpYend; y1++) {
                        if (red[x1][y1][2]) {
                            // Column 4 counts layer 2 pixels inside the first window.
                            stats[i][4]++;
                        }
                    }
                }

                //now calculate extended region using factor 2
                tmpXstart = (int) (stats[i][6] - (roiXwidth * 2.0));

                // Second window: two box sizes on each side on both axes, clamped the same way.
                if (tmpXstart < 0) {
                    tmpXstart = 0;
                }

                tmpXend = (int) (stats[i][7] + (roiXwidth * 2.0));

                if (tmpXend > (testWrapper.bitmap.getWidth() - 1)) {
                    tmpXend = (testWrapper.bitmap.getWidth() - 1);
                }

                // similar for y
                tmpYstart = (int) (stats[i][8] - (roiYwidth * 2.0));

                if (tmpYstart < 0) {
                    tmpYstart = 0;
                }

                tmpYend = (int) (stats[i][9] + (roiYwidth * 2.0));

                if (tmpYend > (testWrapper.bitmap.getHeight() - 1)) {
                    tmpYend = (testWrapper.bitmap.getHeight() - 1);
                }

                final double roiAreaGreater = ((tmpXend - tmpXstart) * (tmpYend -
                    tmpYstart)) - stats[i][0];

                // count pixels of mask layers 3 and 2 in the larger region
                for (int x1 = tmpXstart; x1 <= tmpXend; x1++) {
                    for (int y1 = tmpYstart; y1 <= tmpYend; y1++) {
                        if (red[x1][y1][3]) {
                            stats[i][3]++;
                        }

                        if (red[x1][y1][2]) {
                            stats[i][11]++;
                        }
                    }
                }

                // f1 is the percentage of layer 3 pixels in the larger window, and f2 the
                // percentage of layer 2 pixels in the first window.
                f1 = 100d * (stats[i][3] / roiAreaGreater);
                f2 = 100d * (stats[i][4] / roiAreaTemp);
            }

            // A region is kept only if f2 >= 1.7 and f1 >= 33.5.
            if ((f2 < 1.7) || (f1 < 33.5)) {
                stats[i][5] = 0;
            }
        }

        return stats;
    }

    /*
     *
     * Hilfsfunktion zum erode, die auf den Bildpunkten arbeitet
     */
    public final static RedEyeImage erode(RedEyeImage im) {
        final int[] colors = new int[3];
        // Reads from im and writes into the copy, so pixels set in this pass do not affect
        // neighbours in the same pass.
        final RedEyeImage rdy = im.cloneImage();

        for (int u = 1; u < (im.bitmap.getWidth() - 1); u++) {
            for (int v = 1; v < (im.bitmap.getHeight() - 1); v++) {
                if ((im.getPixelComponents(u + 1, v)[0] == 255) ||
                        (im.getPixelComponents(u + 1, v + 1)[0] == 255) ||
                        (im.getPixelComponents(u + 1, v - 1)[0] == 255) ||
                        (im.getPixelComponents(u - 1, v + 1)[0] == 255) ||
                        (im.getPixelComponents(u - 1, v - 1)[0] == 255) ||
                        (im.getPixelComponents(u - 1, v)[0] == 255) ||
                        (im.getPixelComponents(u, v - 1)[0] == 255) ||
                        (im.getPixelComponents(u, v + 1)[0] == 255)) {
                    colors[0] = colors[1] = colors[2] = 255;

                    rdy.setPixel(u, v, colors);
                }
            }
        }

        return rdy;
    }

    /**
     * Hilfsfunktion zum erode, die auf einer Maske arbeitet.
     * Layer 0 wird aus Layer 1 berechnet.
     */
    public final static void erode(boolean[][][] in) {
        // Layer 0 becomes true only where all 8 neighbours are true in layer 1; the centre itself
        // is not tested. The outer frame keeps its old layer 0 value.
        int maxU = in.length - 1;
        final int maxV = in[0].length - 1;

        for (int u = 1; u < maxU; u++) {
            for (int v = 1; v < maxV; v++) {
                in[u][v][0] = in[u - 1][v + 1][1] && in[u - 1][v][1] &&
                    in[u - 1][v - 1][1] && in[u][v + 1][1] && in[u][v - 1][1] &&
                    in[u + 1][v + 1][1] && in[u + 1][v][1] &&
                    in[u + 1][v - 1][1];
            }
        }
    }

    /**
     * Hilfsfunktion zum dilate, die auf den Bildpunkten arbeitet
     */
    public final static RedEyeImage dilate(RedEyeImage im) {
        // Writing into a copy stops newly blackened pixels from spreading further within the same
        // pass.
        final RedEyeImage rdy = im.cloneImage();
        final int[] colors = new int[3];

        for (int u = 1; u < (im.bitmap.getWidth() - 1); u++) {
            for (int v = 1; v < (im.bitmap.getHeight() - 1); v++) {
                if (im.getPixelComponents(u, v)[0] == 0) {
                    colors[0] = colors[1] = colors[2] = 0;

                    //first row
                    rdy.setPixel(u + 1, v, colors);
                    rdy.setPixel(u + 1, v + 1, colors);
                    rdy.setPixel(u + 1, v - 1, colors);

                    //middle row
                    rdy.setPixel(u, v + 1, colors);
                    rdy.setPixel(u, v - 1, colors);

                    //last row
                    rdy.setPixel(u - 1, v, colors);
                    rdy.setPixel(u - 1, v + 1, colors);
                    rdy.setPixel(u - 1, v - 1, colors);
                }
            }
        }

        return rdy;
    }

    /**
     * Hilfsfunktion zum dilate, die auf einer Maske arbeitet
     *
     * @param in mask; layer 1 is set around every pixel set in layer 0
     */
    public final static void dilate(boolean[][][] in) {
        // Only sets layer 1 and never clears it. Frame pixels of layer 0 do not spread, but they
        // can still receive layer 1 from inner neighbours.
        int maxU = in.length - 1;
        final int maxV = in[0].length - 1;

        //ignore edge pixels
        for (int u = 1; u < maxU; u++) {
            for (int v = 1; v < maxV; v++) {
                if (in[u][v][0]) {
                    //first row
                    in[u - 1][v + 1][1] = true;
                    in[u - 1][v][1] = true;
                    in[u - 1][v - 1][1] = true;

                    //middle row
                    in[u][v + 1][1] = true;
                    in[u][v - 1][1] = true;

                    //last row
                    in[u + 1][v + 1][1] = true;
                    in[u + 1][v][1] = true;
                    in[u + 1][v - 1][1] = true;
                }
            }
        }
    }

    /**
     * Blends each pixel of the base image toward a darkened gray value,
     * weighted by how dark the filter image is at that pixel.
     *
     * @param basePathImage image to correct
     * @param filter mask image
     */
    public static void remove(RedEyeImage basePathImage, RedEyeImage filter) {
        final int width = filter.bitmap.getWidth();
        final int height = filter.bitmap.getHeight();

        //go through all pixels
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                double white = filter.getPixelComponents(i, j)[0];
                // fImage is the filter's red channel scaled to 0..1.
                double fImage = Math.pow(white / 255.0, 1.0);
                int[] rgb = basePathImage.getPixelComponents(i, j);
                // Mean brightness raised to 1.8 darkens midtones; a mean of 128 gives about
                // 74.
                double factor = Math.pow(((rgb[0] + rgb[1] + rgb[2]) / 3.0) /
                        255.0, 1.8) * 255.0;

                for (int k = 0; k < 3; k++) {
                    // This is a blend of two values in 0..255, so the result stays in range.
                    // fImage 0 gives the gray value and fImage 1 leaves the channel unchanged.
                    rgb[k] = (int) ((rgb[k] * fImage) +
                        ((1 - fImage) * factor));
                }

                basePathImage.setPixel(i, j, rgb);
            }
        }
    }

    //  TEST
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle("Choose Red Eye Image");

        if (jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            File f = jfc.getSelectedFile();

            try {
                final BufferedImage testImage = ImageIO.read(f);
                // Runs with region classification on and a boost of 23.
                final BufferedImage testResult = processImage(testImage, true,
                        23);
                RedEyeImage.showImage(testResult, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

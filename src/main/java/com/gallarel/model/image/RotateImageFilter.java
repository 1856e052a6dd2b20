package com.gallarel.model.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

/**
 * Turns a picture by quarter turns. Code 20 turns it left (counter-clockwise) by 90 degrees,
 * 21 right (clockwise) by 90 degrees and 22 by 180 degrees; any other code gives the picture
 * back unchanged.
 */
public class RotateImageFilter {

    public static final int ROTATE_LEFT = 20;
    public static final int ROTATE_RIGHT = 21;
    public static final int ROTATE_HALF = 22;

    public static BufferedImage processImage(BufferedImage source, int code) {
        int quarterTurns;
        switch (code) {
        case ROTATE_LEFT:  quarterTurns = 3; break;
        case ROTATE_RIGHT: quarterTurns = 1; break;
        case ROTATE_HALF:  quarterTurns = 2; break;
        default:           return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        boolean swap = quarterTurns % 2 == 1;
        // A palette picture is turned into ARGB, since a new palette image would get a default palette.
        int type = source.getType() == BufferedImage.TYPE_CUSTOM || source.getColorModel() instanceof IndexColorModel
                ? BufferedImage.TYPE_INT_ARGB : source.getType();
        BufferedImage dest = new BufferedImage(swap ? h : w, swap ? w : h, type);
        Graphics2D g = dest.createGraphics();
        // Move the turned picture back into the positive quadrant.
        switch (quarterTurns) {
        case 1: g.translate(h, 0); break;
        case 2: g.translate(w, h); break;
        case 3: g.translate(0, w); break;
        }
        g.rotate(Math.PI / 2 * quarterTurns);
        g.drawImage(source, 0, 0, null);
        g.dispose();
        return dest;
    }
}

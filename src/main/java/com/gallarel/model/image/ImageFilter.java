package com.gallarel.model.image;

import java.awt.image.BufferedImage;

/**
 * An image effect: takes a picture and returns the filtered picture.
 */
public interface ImageFilter {

    /**
     * Applies the effect.
     * 
     * @param source the picture to filter
     * @return the filtered picture
     */
    public BufferedImage processImage(BufferedImage source);
}

/*
 * Adds a reflection to an image using one SwingX ReflectionRenderer, which is created on first use
 * and shared by every later call.
 */
package com.gallarel.framework.gallery;

import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.ReflectionRenderer;

public final class ReflectionUtil {

    private static ReflectionRenderer renderer;

    public static BufferedImage addReflection(BufferedImage src) {

        if (renderer == null) {
            renderer = new ReflectionRenderer();
        }

        return renderer.appendReflection(src);
    }
}

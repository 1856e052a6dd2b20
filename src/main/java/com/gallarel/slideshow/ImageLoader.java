package com.gallarel.slideshow;

import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Image loading, scaling and saving for the editor, on top of ImageToolKit.
 */
public class ImageLoader extends ImageToolKit {

    /**
     * Loads the image file (see ImageToolKit.loadImage); null when it cannot be read, the error
     * being logged.
     */
    public static BufferedImage load(String path, int imageType, boolean scale) {
        try {
            return loadImage(path, imageType, scale);
        } catch (Exception e) {
            ErrorReporter.log(e);
            return null;
        }
    }

    public static BufferedImage load(URL url) throws IOException {
        return loadImage(url);
    }

    /**
     * Loads the image scaled to fit maxWidth x maxHeight.
     */
    public static BufferedImage load(String path, int maxWidth, int maxHeight) throws Exception {
        return getThumbnail(path, maxWidth, maxHeight);
    }

    /**
     * A thumbnail icon of the image; see ImageToolKit.getThumbnail.
     */
    public static ImageIcon load(String path, int width, int height, boolean adjustSize) throws Exception {
        return getThumbnail(path, width, height, adjustSize);
    }

    public static BufferedImage loadScaled(String path, int maxWidth, int maxHeight) throws Exception {
        return getThumbnail(path, maxWidth, maxHeight);
    }

    public static ImageIcon loadScaledIcon(String path, int width, int height, boolean adjustSize) throws Exception {
        return getThumbnail(path, width, height, adjustSize);
    }

    public static BufferedImage read(URL url) throws IOException {
        return loadImage(url);
    }

    /**
     * Writes the image as PNG to the given path.
     */
    public static void write(String path, BufferedImage image) throws IOException {
        ImageIO.write(image, "png", new File(path));
    }

    public static BufferedImage scale(BufferedImage image, int maxWidth, int maxHeight, boolean keepAspectRatio) {
        return scaleImage(image, maxWidth, maxHeight, keepAspectRatio);
    }

    public static void saveJpeg(BufferedImage image, String path, float quality) {
        saveJPEGImage(image, path, quality);
    }

    public static Dimension readDimension(String path) throws Exception {
        return getImageSize(path);
    }

    /**
     * Copies the image next to destPath as PNG and returns the new file's name.
     */
    public static String importImage(String srcPath, String destPath) throws Exception {
        return copyImage(srcPath, destPath);
    }

    public static String copyInto(String srcPath, String destPath) throws Exception {
        return copyImage(srcPath, destPath);
    }

    public static String convertImage(String srcPath, String destPath, int imageType, int quality) throws Exception {
        return convertImage(srcPath, destPath, imageType, quality, true);
    }

    /**
     * Saves the image at srcPath as a JPEG of the given quality (1 to 100) next to destPath,
     * scaled down to the working size when asked, and returns the name of the JPEG file; null
     * when the image could not be loaded.
     */
    public static String convertImage(String srcPath, String destPath, int imageType, int quality, boolean scale) throws Exception {
        BufferedImage image = loadImage(srcPath, imageType, scale);
        if (image == null)
            return null;
        String jpegPath = FileUtils.getFileNameExtensionRemoved(destPath) + ".jpg";
        saveJPEGImage(image, jpegPath, quality / 100f);
        image.flush();
        return new File(jpegPath).getName();
    }
}

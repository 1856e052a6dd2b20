package com.gallarel.image;

import com.gallarel.framework.Builder;
import com.gallarel.model.ImageObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * The image an ImageManager edits: the picture of an ImageObject, turned in quarter turns and
 * scaled, drawn centred in the manager's panel. calculateSubImage takes the crop region, and
 * applyChanges writes the turned and cropped picture back to the ImageObject.
 */
public class ImageEditObject {

    /** Zoom step of zoomIn and zoomOut. */
    private static final double ZOOM_STEP = 1.25;

    /** The image object being edited. */
    public ImageObject iObj;

    /** Where the image is drawn in the panel, at its current scale. */
    public Rectangle imageRect = new Rectangle();

    /** The picture as loaded, before any turn. */
    private BufferedImage source;

    /** The picture turned by rotation degrees. */
    private BufferedImage turned;

    /** Clockwise turn in degrees: 0, 90, 180 or 270. */
    private int rotation;

    /** Screen pixels per image pixel. */
    private double scale = 1;

    /** The region the last bestFit filled; resetImage fits it again. */
    private Rectangle fitRect;

    /** The crop region in pixels of the turned picture; null while nothing is cropped. */
    private Rectangle crop;

    public void loadImageObject(ImageObject iObj) {
        this.iObj = iObj;
        source = iObj.getCurrentImage();
        rotation = 0;
        turned = source;
        scale = 1;
        crop = null;
        updateSize();
    }

    /**
     * Scales the image so that it just covers a region of the given size.
     */
    public void bestFit(Rectangle rect) {
        fitRect = new Rectangle(rect);
        scale = Math.max((double) rect.width / turned.getWidth(), (double) rect.height / turned.getHeight());
        updateSize();
    }

    /**
     * Centres the image in a panel of the given size (at its left or top edge when larger) and
     * returns where it lies.
     */
    public Rectangle checkBoundary(int width, int height) {
        imageRect.x = Math.max(0, (width - imageRect.width) / 2);
        imageRect.y = Math.max(0, (height - imageRect.height) / 2);
        return new Rectangle(imageRect);
    }

    public Rectangle getScreenRect() {
        return new Rectangle(imageRect);
    }

    public void draw(Graphics g, int width, int height) {
        checkBoundary(width, height);
        Graphics2D g2 = (Graphics2D) g;
        Object hint = g2.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(turned, imageRect.x, imageRect.y, imageRect.width, imageRect.height, null);
        if (hint != null) {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        }
    }

    public void zoomIn(int width, int height) {
        scale *= ZOOM_STEP;
        updateSize();
        checkBoundary(width, height);
    }

    public void zoomOut(int width, int height) {
        scale /= ZOOM_STEP;
        updateSize();
        checkBoundary(width, height);
    }

    /**
     * Turns the picture clockwise by a multiple of 90 degrees.
     */
    public void rotateBufferedImage(int degrees) {
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        turned = turn(source, rotation);
        updateSize();
    }

    /**
     * Undoes turns and zoom: the picture as loaded, fitted to the last region bestFit filled.
     */
    public void resetImage() {
        rotation = 0;
        turned = source;
        crop = null;
        if (fitRect != null) {
            bestFit(fitRect);
        } else {
            scale = 1;
            updateSize();
        }
    }

    /**
     * Takes the crop region, given in panel coordinates, as pixels of the turned picture.
     */
    public void calculateSubImage(int x, int y, int width, int height) {
        int px = (int) Math.round((x - imageRect.x) / scale);
        int py = (int) Math.round((y - imageRect.y) / scale);
        int pw = (int) Math.round(width / scale);
        int ph = (int) Math.round(height / scale);
        crop = new Rectangle(px, py, pw, ph).intersection(new Rectangle(0, 0, turned.getWidth(), turned.getHeight()));
    }

    /**
     * Writes the turned picture, cropped to the region when one was taken, as the image object's
     * new picture and reloads the object from it.
     */
    public void applyChanges() throws Exception {
        if (rotation == 0 && crop == null) {
            return;
        }
        BufferedImage result = turned;
        if (crop != null && !crop.isEmpty()) {
            BufferedImage part = new BufferedImage(crop.width, crop.height,
                    turned.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = part.createGraphics();
            g.drawImage(turned, -crop.x, -crop.y, null);
            g.dispose();
            result = part;
        }
        // the new picture holds the crop, so the object keeps no crop of its own
        iObj.isSubImage = false;
        iObj.replaceDiskImage(result);
        iObj.init(Builder.mainDialog.getCanvas());
    }

    public void cleanUp() {
        source = null;
        turned = null;
        iObj = null;
    }

    private void updateSize() {
        imageRect.width = (int) Math.round(turned.getWidth() * scale);
        imageRect.height = (int) Math.round(turned.getHeight() * scale);
    }

    private static BufferedImage turn(BufferedImage image, int degrees) {
        if (degrees == 0) {
            return image;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        boolean sideways = degrees == 90 || degrees == 270;
        BufferedImage result = new BufferedImage(sideways ? h : w, sideways ? w : h,
                image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        AffineTransform t = new AffineTransform();
        t.translate(result.getWidth() / 2.0, result.getHeight() / 2.0);
        t.rotate(Math.toRadians(degrees));
        t.translate(-w / 2.0, -h / 2.0);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, t, null);
        g.dispose();
        return result;
    }
}

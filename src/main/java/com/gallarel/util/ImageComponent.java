/*
 * A Swing panel that loads an image from a file path and paints it centered, over an optional
 * background and at an optional opacity, either fitted inside the panel or filling it.
 * setImageFilePath resolves the path, extracting the file first when the path names an entry
 * inside a ".stz" archive. It then loads a thumbnail or the full image, records its size and
 * pre-scales it to the rectangle from getFittedBounds. paintComponent draws into that same
 * rectangle. Scaling uses the panel's current size, so a load before layout keeps the unscaled
 * source.
 */
package com.gallarel.util;

import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ImageComponent extends JPanel {

    public BufferedImage image;
    public Dimension imageSize;
    public String imagePath;

    private float opacity = 1.0f;
    private boolean fitInFlag = false;

    private BufferedImage backgroundImage;

    /**
     * Pre-scaled images by path, filled only when useCache is true and the panel already had a
     * nonzero fitted size; each entry stays at the size it was scaled to.
     */
    private final Map<String, BufferedImage> imageCache = new HashMap<>();

    protected static Logger logger = Logger.getLogger(ImageComponent.class);


    public ImageComponent() {
        imagePath = null;
        backgroundImage = null;
    }

    public ImageComponent(String imageFilePath) throws Exception {
        setImageFilePath(imageFilePath);
    }

    public void flushCache() {
        imageCache.clear();
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImageFilePath(String imagePath) throws Exception {
        setImageFilePath (imagePath, false);
    }

    public void setImageFilePath(String imagePath, boolean useCache) throws Exception {
        this.imagePath = imagePath;

        // check cache first
        if (useCache) {
            image = imageCache.get(imagePath);
            if (image != null) {
                // On a hit, imageSize takes the cached image's scaled size, not the source image's
                // size.
                this.imageSize = new Dimension(image.getWidth(), image.getHeight());
                return;
            }
        }

        image = null;
        if (imagePath != null) {
            if (imagePath.contains(".stz!")) {
                // extract
                try {
                    // For "a/b.stz!/img.png", ".stz!" starts at 3, so index becomes 7 and stzPath
                    // is "a/b.stz". The entry starts two characters past index, skipping "!/",
                    // which gives "img.png".
                    int index = imagePath.indexOf(".stz!");
                    index = index + 4;
                    String stzPath = imagePath.substring(0, index);
                    String zipEntry = imagePath.substring(index+2);
                    // The entry is extracted to the system temp directory. If extraction fails or
                    // returns null, the original path is kept and the existence check below
                    // decides.
                    File tempImageFile = ProjectUtils.extractZippedFileTo(new File(stzPath), zipEntry, System.getProperty("java.io.tmpdir"));
                    if (tempImageFile != null) {
                        imagePath = tempImageFile.getAbsolutePath();
                        this.imagePath = imagePath;
                        logger.debug("Template image at: "+imagePath);
                    }
                } catch (Exception e) {
                    ErrorHandler.handleError(e);
                }
            }
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                String absolutePath = imageFile.getAbsolutePath();
                // The panel's larger side bounds the thumbnail; it is zero before the panel has
                // been laid out.
                int dim = Math.max((getWidth()), (getHeight()));
                BufferedImage sourceImage = ImageToolKit.getThumbnail(absolutePath, dim, dim);
                if (sourceImage == null) {
                    // no thumbnail available, load the image itself
                    sourceImage = ImageToolKit.loadImage(absolutePath, 2, false);
                }
                // When nothing could be loaded, imagePath is cleared so paintComponent draws no
                // image.
                if (sourceImage == null) {
                    image = null;
                    this.imagePath = null;
                    return;
                }

                imageSize = new Dimension(sourceImage.getWidth(), sourceImage.getHeight());

                image = null;
                Rectangle fittedBounds = getFittedBounds();
                if (fittedBounds.width <= 0 || fittedBounds.height <= 0) {
                    // Not laid out yet; keep the source, paintComponent scales it when drawing.
                    image = sourceImage;
                    return;
                }
                // ARGB keeps any transparency from the source when it is scaled down to the fitted
                // size.
                image = new BufferedImage(fittedBounds.width, fittedBounds.height,  BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                g2d.drawImage(sourceImage, 0, 0, fittedBounds.width, fittedBounds.height, null);
                g2d.dispose();
                sourceImage.flush();
                if (useCache) {
                    imageCache.put(imagePath, image);
                }
            } else {
                // A path to a missing file is cleared; image was already reset to null above.
                this.imagePath = null;
            }
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2D = (Graphics2D) g;

        // getBounds is relative to the parent, so the origin is reset to draw from the panel's own
        // corner.
        Rectangle bounds = getBounds();
        bounds.x = 0;
        bounds.y = 0;

        if (backgroundImage != null) {
            g2D.drawImage(backgroundImage, bounds.x, bounds.y, bounds.width, bounds.height, null);
        }
        if (imagePath != null) {
            Composite oldC = null;
            // The composite is swapped only for translucent drawing and restored afterwards so
            // later painting on this Graphics is unaffected.
            if (opacity < 1.0f) {
                oldC = g2D.getComposite();
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
            }

            Rectangle fittedBounds = getFittedBounds();
            g2D.drawImage(image, fittedBounds.x, fittedBounds.y, fittedBounds.width, fittedBounds.height, null);

            if (oldC != null) {
                g2D.setComposite(oldC);
            }
        }
    }

    public Dimension getOriginalSize() {
        return imageSize;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setFitInFlag(boolean fitInFlag) {
        this.fitInFlag = fitInFlag;
    }

    public void setBackgroundImage(BufferedImage backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * Example: a 200x100 panel with a 400x400 image gives vFactor 1 and newHeight 200. In fit mode
     * the height is clamped to 100, so the result is 100x100 at x=50, y=0. In fill mode the
     * 200x200 size stays at x=0, y=-50, so the top and bottom are cropped. Without imageSize, the
     * parent-relative bounds are returned unchanged.
     */
    private Rectangle getFittedBounds() {
        Rectangle bounds = getBounds();
        if (imageSize != null) {
            double vFactor = imageSize.getHeight()/ imageSize.getWidth();

            int newWidth = bounds.width;
            int newHeight = (int) (vFactor * bounds.width);
            if (fitInFlag) {
                if (newHeight > bounds.height) {
                    newHeight = bounds.height;
                    newWidth = (int) (newHeight/vFactor);
                }
            } else {
                if (newHeight < bounds.height) {
                    newHeight = bounds.height;
                    newWidth = (int) (newHeight/vFactor);
                }
            }

            // center the image within the component
            bounds.x = (bounds.width - newWidth) / 2;
            bounds.y = (bounds.height - newHeight) / 2;

            bounds.width = newWidth;
            bounds.height = newHeight;
        }
        return bounds;
    }
}

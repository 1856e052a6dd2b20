/*
 * Produces and paints drop shadows for a rectangle or for an image's shape, shifted by pointOffset
 * and faded by opacity. Setters mark the cached shadowImage stale through updateFlag. Each draw
 * method first calls its update method, which rebuilds the image only while the flag is set and
 * then clears the flag. drawShadow pairs with updateShadow to blur a plain rectangle, and
 * drawAlphaShadow pairs with updateAlphaShadowWithRenderer to shade an image's silhouette through
 * ShadowRenderer. drawPrefShadow builds a fresh blurred rectangle on every call without touching
 * the cache, and each draw method that paints ends by resetting an opaque SRC_OVER composite.
 */
package com.gallarel.model;

import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import org.jdesktop.swingx.graphics.ShadowRenderer;

public class ShadowObject {

    /**
     * Blur strength, multiplied by 100 and truncated to give the blur kernel width in pixels or
     * the ShadowRenderer size, so 0.05 means 5.
     */
    private float blurRatio;
    private Color shadowColor = Color.black;
    /**
     * Used as the alpha of an AlphaComposite only when it lies in 0..1; any other value leaves the
     * Graphics composite as it was.
     */
    private float opacity;
    /**
     * May stay null, which getPointOffset hides, but the draw, update and add methods read the
     * field directly and need it set.
     */
    private Point pointOffset;
    private int width;
    private int height;

    /**
     * Cached result of the last update method; replaced on every rebuild and dropped by clean.
     */
    private BufferedImage shadowImage;

    /**
     * Starts true so the first draw builds the shadow.
     */
    private boolean updateFlag = true;
    private ShadowRenderer shadowRenderer = new ShadowRenderer();

    /**
     * Constants for kernel imaging *
     */
    private static float KERNEL_WEIGHT = .04f;
    /**
     * Twenty-five equal weights of .04 that sum to 1, a 5x5 box blur that keeps overall
     * brightness.
     */
    private static float KERNEL_VALUES[] = {
            KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT,
            KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT,
            KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT,
            KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT,
            KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT, KERNEL_WEIGHT};

    private static Kernel BLUR_KERNEL = new Kernel(5, 5, KERNEL_VALUES);

    static {
        new ConvolveOp(BLUR_KERNEL);
    }

    public float getBlurRatio() {
        return blurRatio;
    }

    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
        updateFlag = true;
    }

    public void setShadowColor(Color color) {
        shadowColor = color;
        updateFlag = true;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        updateFlag = true;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setPointOffset(Point pointOffset) {
        this.pointOffset = pointOffset;
        updateFlag = true;
    }

    public Point getPointOffset() {
        if (pointOffset != null) {
            return pointOffset;
        }
        return new Point();
    }

    public void setWidth(int width) {
        this.width = width;
        updateFlag = true;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
        updateFlag = true;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Changes the stored Point in place, so pointOffset must be non-null; the Point given to
     * setPointOffset is the same object and changes with it.
     */
    public void addX(int val) {
        pointOffset.x += val;
        updateFlag = true;
    }

    public void addY(int val) {
        pointOffset.y += val;
        updateFlag = true;
    }

    public void setUpdateFlag() {
        updateFlag = true;
    }

    public void setUpdateFlag(boolean flag) {
        updateFlag = flag;
    }

    public boolean getUpdateFlag() {
        return updateFlag;
    }

    /**
     * Only drops the image and leaves updateFlag as is, so while the flag is false the draw
     * methods find shadowImage null and paint nothing until the flag is set again.
     */
    public void clean() {
        shadowImage = null;
    }

    /**
     * The shadow is cached and rebuilt only while updateFlag is set. pointOffset is read directly
     * here and in updateShadow, so setPointOffset must have been called first; the getter's zero
     * fallback does not apply.
     */
    public void drawShadow(Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        // Rebuilds only if updateFlag is set; otherwise the image from the last rebuild is reused.
        updateShadow();
        if (shadowImage == null) {
            return;
        }

        //Decide the opacity of the shadow
        if (opacity >= 0 && opacity <= 1) {
            // AlphaComposite.getInstance rejects alpha outside 0..1, which the enclosing range
            // check avoids.
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
            g2.setComposite(ac);
        }

        // The cached image is 20 pixels larger than the object on every side, so drawing it at the
        // offset minus 20 puts its filled rectangle exactly at x + pointOffset.x, y +
        // pointOffset.y.
        int shadowWidth = width + 40;
        int shadowHeight = height + 40;
        g2.drawImage(shadowImage, x + pointOffset.x - 20, y + pointOffset.y - 20,
                shadowWidth, shadowHeight, null);
        // Back to fully opaque so later painting on the same Graphics is not faded.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
    }

    public void drawAlphaShadow(BufferedImage image, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;

        float blurRatio1 = getBlurRatio();
        // ShadowRenderer pads its result by its size on each side. Moving by blurRatio*100, the
        // same value updateAlphaShadowWithRenderer passes as the size, keeps the shadow centred. For example,
        // 0.1 moves it 10 pixels up and left.
        int shadowX = (int) (x - (blurRatio1 * 100));
        int shadowY = (int) (y - (blurRatio1 * 100));

        // Once built, the shadow stays cached while updateFlag is false, so a different image
        // passed later is ignored until a setter or setUpdateFlag marks it stale.
        updateAlphaShadowWithRenderer(image);
        if (shadowImage == null) {
            return;
        }
        if (opacity >= 0 && opacity <= 1) {
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
            g2.setComposite(ac);
        }
        // Drawn at its own size, which includes the renderer's padding.
        g2.drawImage(shadowImage, shadowX + pointOffset.x, shadowY + pointOffset.y,
                shadowImage.getWidth(), shadowImage.getHeight(), null);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
    }

    public void drawPrefShadow(Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;

        int shadowWidth = width + 40;
        int shadowHeight = height + 40;
        // A new image on every call; nothing is cached and updateFlag is not touched.
        BufferedImage tmpImage = new BufferedImage(shadowWidth, shadowHeight, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D graphics2D = (Graphics2D) tmpImage.getGraphics();
        graphics2D.setColor(shadowColor);
        graphics2D.fillRect(20, 20, width, height);

        //Create a mask of the object, then blur it
        int size = (int) (blurRatio * 100.0);
        // The kernel side is blurRatio*100 truncated, and each of the size*size weights is
        // 1/(size*size); for example 0.03 gives a 3x3 kernel of 1/9 weights, a box blur that sums
        // to 1.
        float[] matrix = new float[size * size];
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = 1.0f / matrix.length;
        }
        Kernel blur = new Kernel(size, size, matrix);
        ConvolveOp op = new ConvolveOp(blur);
        BufferedImage outImage = null;
        try {
            // ConvolveOp's default edge handling zero-fills pixels whose kernel would reach past
            // the image border; the 20-pixel margin gives the blur room to spread around the
            // rectangle.
            outImage = op.filter(tmpImage, null);
        } catch (Exception e) {
            // Failures are passed to ErrorHandler as text rather than thrown.
            ErrorHandler.handleError(e.toString());
        }

        //Now draw the blurred version of the object to the 
        //canvas for shadow effect
        if (opacity >= 0 && opacity <= 1) {
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
            g2.setComposite(ac);
        }
        g2.drawImage(outImage, x + pointOffset.x - 20, y + pointOffset.y - 20,
                shadowWidth, shadowHeight, null);

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
    }

    public void updateShadow() {
        if (updateFlag) {
            shadowImage = null;

            // Same 20-pixel margin layout that drawShadow relies on when it draws at minus 20.
            int shadowWidth = width + 40;
            int shadowHeight = height + 40;

            //Create an image of the object, then blur it
            BufferedImage tmpImage = new BufferedImage(shadowWidth, shadowHeight, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D graphics2D = (Graphics2D) tmpImage.getGraphics();
            graphics2D.setColor(shadowColor);
            graphics2D.fillRect(20, 20, width, height);

            int size = (int) (blurRatio * 100.0);
            float[] matrix = new float[size * size];
            for (int i = 0; i < matrix.length; ++i) {
                matrix[i] = 1.0f / matrix.length;
            }
            Kernel blur = new Kernel(size, size, matrix);
            ConvolveOp op = new ConvolveOp(blur);
            shadowImage = op.filter(tmpImage, null);

            // Clear ShadowArea
            Graphics2D g2I = (Graphics2D) shadowImage.getGraphics();
            // The Clear composite erases the part of the shadow that the object itself covers when
            // drawn at x, y, leaving only the offset fringe. Inside the image the object's corner
            // is at 20 minus pointOffset, so an offset of (5, 8) clears a rectangle starting at
            // (15, 12).
            g2I.setComposite(AlphaComposite.Clear);
            Rectangle clearArea = new Rectangle(width, height);
            clearArea.translate(20 - pointOffset.x, 20 - pointOffset.y);
            g2I.fill(clearArea);
            // Cleared only after a complete rebuild so later draws reuse this image.
            updateFlag = false;
        }
    }

    public void updateAlphaShadow(BufferedImage image) {
        if (updateFlag) {
            shadowImage = null;

            // Same size as the source with no margin, so the blur cannot spread past the image's
            // own edges.
            shadowImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            // Load the alpha image into the graphics2D
            Graphics2D g2Temp = (Graphics2D) shadowImage.getGraphics();
            g2Temp.drawImage(image, null, 0, 0);

            // Fill the image's shape with the shadow color
            g2Temp.setColor(shadowColor);
            // SrcIn keeps the alpha just drawn from the image and replaces its colour with
            // shadowColor, giving a silhouette of the image's opaque parts.
            g2Temp.setComposite(AlphaComposite.SrcIn);
            g2Temp.fillRect(0, 0, image.getWidth(), image.getHeight());

            // Same 5x5 box of .04 weights as KERNEL_VALUES, built locally.
            float[] matrix = new float[25];
            for (int i = 0; i < 25; ++i) {
                matrix[i] = 1.0f * .04f;
            }

            Kernel blur = new Kernel(5, 5, matrix);
            ConvolveOp op = new ConvolveOp(blur);
            shadowImage = op.filter(shadowImage, null);

            updateFlag = false;
        }
    }

    public void updateAlphaShadowWithRenderer(BufferedImage inImage) {
        if (updateFlag) {
            shadowImage = null;

            //get a translucent image of the right size
            BufferedImage tempImg;
            // A non-translucent image is first copied into a translucent one from the default
            // screen configuration; that lookup throws HeadlessException in a headless
            // environment.
            if (inImage.getTransparency() != BufferedImage.TRANSLUCENT) {
                GraphicsConfiguration gfxConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
                tempImg = gfxConfig.createCompatibleImage(inImage.getWidth(), inImage.getHeight(), BufferedImage.TRANSLUCENT);
                Graphics g = tempImg.getGraphics();
                g.drawImage(inImage, 0, 0, null);
                g.dispose();
            } else {
                tempImg = inImage;
            }

            // Scale the image to the shadow size and render its shadow
            BufferedImage tempImg2 = ImageToolKit.scaleImage(tempImg, getWidth(), getHeight(), false);
            // Renderer size in pixels; blurRatio 0.1 gives 10, matching the shift drawAlphaShadow
            // applies.
            int sWidth = (int) (100 * getBlurRatio());
            shadowRenderer.setSize(sWidth);
            shadowRenderer.setOpacity(getOpacity());
            shadowRenderer.setColor(getShadowColor());
            shadowImage = shadowRenderer.createShadow(tempImg2);
            updateFlag = false;
        }
    }

    @Override
    public String toString() {
        return "Blur = " + blurRatio + " Opacity " + opacity + " Color " + shadowColor.toString();
    }
}

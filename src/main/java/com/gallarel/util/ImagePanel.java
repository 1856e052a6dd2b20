package com.gallarel.util;

import com.gallarel.slideshow.ImageLoader;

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

/** 
 * Renders scaled images that retains its width:height aspect ratio.
 * The image path is set by calling <code>setImagePath</code> and 
 * <code>setImagePath(null)</code> to clear the scaled image.
 */
public final class ImagePanel extends JPanel {
    
    private final Map imageCache = new HashMap();

    public String imagePath = null;
    public BufferedImage scaledImage;
    public Dimension imageSize;
    private BufferedImage backgroundImage;

    private float alpha = 1f;
    private boolean fitHeight = false;
        
    /**
     * Sets the path for the image to be displayed, scaling it to the panel's size.
     * Set this to null to indicate that no image should be displayed.
     */
    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        scaledImage = null;
        if (imagePath != null) {
            File file = new File(imagePath);
            if (file.exists()) {
                imagePath = file.getAbsolutePath();
                int maxSize = Math.max(getWidth(), getHeight());
                BufferedImage image = null;
                try {
                    image = ImageLoader.load(imagePath, maxSize, maxSize);
                    if (image == null) {
                        image = ImageLoader.load(imagePath, 2, false);
                    }
                } catch (Exception e) {
                    // an unreadable file shows no image, as a null result does
                    ErrorReporter.log(e);
                }
                if (image == null) {
                    scaledImage = null;
                    this.imagePath = null;
                    return;
                }  
                imageSize = new Dimension(image.getWidth(), image.getHeight());
                
                scaledImage = null;      
                Rectangle bounds = computeImageBounds();          
    
                // draw a scaled copy of the image
                BufferedImage targetImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
                scaledImage = targetImage;
                Graphics2D g2 = targetImage.createGraphics();
                g2.drawImage(image, 0, 0, bounds.width, bounds.height, null);
                g2.dispose();
                image.flush();
            } else {
                this.imagePath = null;
            }
        }
    }
    
    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        
        Rectangle bounds = getBounds();
        bounds.x = 0; // always relative to parents
        bounds.y = 0;
        
        // start off with filling the panel with the background image
        if (backgroundImage != null) {
            g2.drawImage(backgroundImage, bounds.x, bounds.y, bounds.width, bounds.height, null);
        }
        
        if (imagePath != null) {
            
            Composite c = null;
            if (alpha < 1f) {
                c = g2.getComposite();
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            }
            
            bounds = computeImageBounds();
            g2.drawImage(scaledImage, bounds.x, bounds.y, bounds.width, bounds.height, null);
            
            if (c != null) {
                g2.setComposite(c);
            }
            
        }
    }
    
    /** 
     * When set, the image is scaled to fit entirely within the panel,
     * leaving empty bands where the aspect ratios differ, instead of filling it.
     */
    public final void setFitHeight(boolean fitHeight) {
        this.fitHeight = fitHeight;
    }
    
    public final void setBackgroundImage(BufferedImage backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
    
    private Rectangle computeImageBounds() {
        Rectangle bounds = getBounds();
        if (imageSize != null) {
            double factor = imageSize.getHeight() / imageSize.getWidth();
            int w = bounds.width;
            int h = (int)(factor * w);
            if (fitHeight ? h > bounds.height : h < bounds.height) {
                h = bounds.height;
                w = (int)(h / factor);
            }
            bounds.x = (bounds.width - w) / 2;
            bounds.y = (bounds.height - h) / 2;
            bounds.width = w;
            bounds.height = h;
        }        
        return bounds;
    }

}

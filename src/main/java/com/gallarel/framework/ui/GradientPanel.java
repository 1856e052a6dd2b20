/*
 * Paints a two-color gradient background by drawing the gradient once into a one-pixel-thick
 * cached strip and stretching the clipped part of it over each repaint. createImageCache rebuilds
 * the strip when it is missing or its dimensions differ from the panel's. A null color falls back
 * to the panel's background. Panels built with colors also get a listener that flushes and drops
 * the cache when the panel is hidden.
 */
package com.gallarel.framework.ui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.graphics.GraphicsUtilities;

/**
 * Panel that paints a two-color gradient as its background.
 */
public class GradientPanel extends JPanel {

	// Drops the cached gradient when the panel is hidden
	final class CacheResetListener implements ComponentListener {
		
		private GradientPanel owner;
		
		private CacheResetListener() {
			super();
			owner = GradientPanel.this;
		}
		
        public final void componentResized(ComponentEvent e) {
        }
        
        public final void componentMoved(ComponentEvent e) {
        }
        
        public final void componentShown(ComponentEvent e) {
        }
        
        /**
         * The null test must come first, because synchronizing on a null reference throws
         * NullPointerException. Setting the field to null makes the next paint rebuild the strip.
         */
        public final void componentHidden(ComponentEvent e) {
            if (owner.gradientImage == null) {
                return;
            }
            synchronized (owner.gradientImage) {
                owner.gradientImage.flush();
                owner.gradientImage = null;
            }
        }
    }

    /** The <code>BufferedImage</code> used as a cache for the gradient.
     *  The cache is recreated whenever the size of this <code>Component</code> changes. */
    protected BufferedImage gradientImage;
    
    private Color startColor = null;
    private Color endColor = null;
    /**
     * Compared only with SwingUtilities.HORIZONTAL; any other value paints a left-to-right
     * gradient.
     */
    private int orientation;
    
	/**
	 * Create a panel whose gradient uses the background color.
	 */
    public GradientPanel() {
        // The two layout-only constructors set no colors, so both ends use the background. They
        // leave orientation at 0, which is the value of SwingUtilities.HORIZONTAL. They also
        // register no CacheResetListener.
        this(new FlowLayout());
    }

    public GradientPanel(LayoutManager layout) {
        super(layout);
    }

    public GradientPanel(Color sc, Color ec) {
    	this(sc, ec, SwingUtilities.VERTICAL);
    }

    public GradientPanel(Color sc, Color ec, int orientation) {
        this(sc, ec, null, null, orientation);
    }

    public GradientPanel(Color sc, Color ec, Color inactiveStartColor,
            Color inactiveEndColor, int orientation)
    {
        super();
        startColor = sc;
        endColor = ec;
        this.orientation = orientation;
        // Drop the cache when the panel is hidden
        addComponentListener(new CacheResetListener());
    }
    
    /**
     * Paints the gradient.
     */
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // At zero width or height this returns without building anything, and the null test below
        // then skips drawing.
        createImageCache();
        if (gradientImage != null) {
            Shape s = graphics.getClip();
            // Only the clipped region is drawn; a null clip means the whole panel.
            Rectangle b = s != null ? s.getBounds() : new Rectangle(getWidth(), getHeight());
            Image subImage;
            if (orientation == SwingUtilities.HORIZONTAL) {
            	// HORIZONTAL keeps a 1-pixel-wide column whose color changes from top to bottom,
            	// so the slice covering the clip's rows is stretched across the clip's width.
            	subImage = gradientImage.getSubimage(0, b.y, 1, b.height);
            } else {
            	subImage = gradientImage.getSubimage(b.x, 0, b.width, 1);
            }
            graphics.drawImage(subImage, b.x, b.y, b.width, b.height, null);
            subImage.flush();
        }
    }
    
    /**
	 * Creates the gradient.
	 */
    protected void createImageCache() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Rebuilds when the cache is absent or its width or height differs from the panel's.
        if (gradientImage == null || w != gradientImage.getWidth()
                || h != gradientImage.getHeight()) {
            Color start = startColor != null ? startColor : getBackground();
            Color end = endColor != null ? endColor : getBackground();
            Shape rect = null;
            GradientPaint gp = null;
            if (orientation == SwingUtilities.HORIZONTAL) {
            	gradientImage = GraphicsUtilities.createCompatibleImage(1, h);
            	rect = new Rectangle2D.Double(0, 0, 1, h);
            	// The gradient runs exactly from the strip's first pixel to its end, so the cyclic
            	// flag has no visible effect inside the strip.
            	gp = new GradientPaint(0, 0, start, 0, h, end, true);
            } else {
            	gradientImage = GraphicsUtilities.createCompatibleImage(w, 1);
            	rect = new Rectangle2D.Double(0, 0, w, 1);
            	gp = new GradientPaint(0, 0, start, w, 0, end, true);
            }
            Graphics2D g2 = gradientImage.createGraphics();
            g2.setPaint(gp);
            g2.fill(rect);
            g2.dispose();
        }
    }
}

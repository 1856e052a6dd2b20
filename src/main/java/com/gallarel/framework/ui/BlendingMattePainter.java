package com.gallarel.framework.ui;

import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;

import org.jdesktop.swingx.graphics.BlendComposite;
import org.jdesktop.swingx.painter.MattePainter;

/**
 * <p>A MattePainter that uses a composite blend mode
 * </p>
 */

public class BlendingMattePainter extends MattePainter
{
    private BlendComposite blendComposite;

    /**
     * Create an BlendingMattePainter with the given color source and a blend
     * composite
     * @param color the source of the color to fill the shape with
     */
    public BlendingMattePainter(Paint color, BlendComposite blendComposite) {
        super(color);
        setBlendMode(blendComposite);
    }

    public BlendComposite getBlendMode() {
        return blendComposite;
    }

    public void setBlendMode(BlendComposite blendComposite) {
        this.blendComposite = blendComposite;
    }
    
    /**
     * The blend composite applies only while the matte is painted. The earlier composite is
     * restored afterwards, so later drawing on the same Graphics is unaffected. With no blend set,
     * the current composite is used.
     */
    @Override
    public void doPaint(Graphics2D g, Object component, int width, int height)
    {
    	Graphics2D g2 = g;
    	Composite c = g.getComposite();
    	if (blendComposite != null) {
    		g2.setComposite(blendComposite);
    	}
		
	    super.doPaint(g2, component, width, height);
	    g2.setComposite(c);
    }
}

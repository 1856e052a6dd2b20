/*
 * Themed panel that paints its background as a gradient between two colours injected from resource
 * keys. It also installs a CursorHoverListener for mouse events.
 */
package com.gallarel.mainwindow;

import java.awt.Color;
import java.awt.Graphics;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.swingx.util.PaintUtils;

import com.gallarel.framework.ThemedPanel;

@SuppressWarnings("serial")
public final class GradientPanel
	extends ThemedPanel
{
    @InjectedResource(key = "musicPanel.backgroundGradientStart")
    private Color startColor;
	
    @InjectedResource(key = "musicPanel.backgroundGradientEnd")
    private Color endColor;
	
    public GradientPanel() {
    	addMouseListener(new CursorHoverListener(this));
    }
	
    protected final void paintGradient(Graphics g) {
        // PaintUtils draws the gradient across this panel from startColor to endColor.
        PaintUtils.paintGradient(g, this, startColor, endColor);
    }
}

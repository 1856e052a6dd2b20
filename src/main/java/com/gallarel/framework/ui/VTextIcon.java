/*
 * Draws a string turned a quarter turn as a Swing icon, measured from the component's current font
 * whenever its size is asked, so a font change shows without a new icon. Width is the font's line
 * height; height is the string's length plus a 2-pixel margin at each end. paintIcon draws on a
 * copy of the graphics, shifted and rotated so the text runs along the long side.
 */
package com.gallarel.framework.ui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Text written up or down the side of a component: turned a quarter to the left for
 * SwingConstants.LEFT, a quarter to the right for SwingConstants.RIGHT, in the component's font
 * and colour.
 */
public class VTextIcon implements Icon {

    private final Component component;
    private final String text;
    private final int rotation;

    public VTextIcon(Component component, String text, int rotation) {
        this.component = component;
        this.text = text == null ? "" : text;
        this.rotation = rotation;
    }

    private FontMetrics metrics() {
        return component.getFontMetrics(component.getFont());
    }

    public int getIconWidth() {
        return metrics().getHeight();
    }

    public int getIconHeight() {
        // The 4 pixels are the two 2-pixel end margins that paintIcon keeps.
        return metrics().stringWidth(text) + 4;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(component.getFont());
        g2.setColor(component.isEnabled() ? component.getForeground() : java.awt.Color.GRAY);
        FontMetrics fm = metrics();
        // Any value other than LEFT, not just RIGHT, takes the right-turn branch.
        if (rotation == SwingConstants.LEFT) {
            g2.translate(x + fm.getAscent(), y + getIconHeight() - 2);
            g2.rotate(-Math.PI / 2);
        } else {
            g2.translate(x + fm.getDescent(), y + 2);
            g2.rotate(Math.PI / 2);
        }
        g2.drawString(text, 0, 0);
        g2.dispose();
    }
}

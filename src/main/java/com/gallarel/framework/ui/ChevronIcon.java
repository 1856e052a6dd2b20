/*
 * Draws two chevrons 10 pixels square, pointing right, then rotates them about the centre to the
 * requested direction. The colour is the owner's foreground, or that of the painted component when
 * there is no owner, with dark grey as the fallback. It turns grey while that component is
 * disabled and brighter while hover is set.
 */
package com.gallarel.framework.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * A double chevron pointing left, right, up or down (SwingConstants directions), drawn lighter
 * while the pointer hovers over its owner and greyed while the owner is disabled.
 */
public class ChevronIcon implements Icon {

    private static final int SIZE = 10;

    private final int direction;
    private final Component owner;
    private boolean hover;

    public ChevronIcon(int direction) {
        this(direction, null);
    }

    public ChevronIcon(int direction, Component owner) {
        this.direction = direction;
        this.owner = owner;
    }

    /**
     * Only an owner given at construction is repainted; an icon built without one shows the new
     * hover state at its next paint.
     */
    public void setHover(boolean hover) {
        this.hover = hover;
        if (owner != null)
            owner.repaint();
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // A copy of the graphics is used so the stroke, translation and rotation don't carry over
        // to the caller; it is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Component ref = owner != null ? owner : c;
        // A disabled component takes precedence over hover.
        Color color = ref != null && ref.getForeground() != null ? ref.getForeground() : Color.DARK_GRAY;
        if (ref != null && !ref.isEnabled())
            color = Color.GRAY;
        else if (hover)
            color = color.brighter();
        g2.setColor(color);
        g2.setStroke(new BasicStroke(1.5f));
        g2.translate(x, y);
        // Drawn pointing right, then turned to the direction asked for.
        double angle = direction == SwingConstants.LEFT ? Math.PI : direction == SwingConstants.TOP ? -Math.PI / 2
                : direction == SwingConstants.BOTTOM ? Math.PI / 2 : 0;
        // RIGHT, and any other value, leaves the chevrons unrotated.
        g2.rotate(angle, SIZE / 2.0, SIZE / 2.0);
        GeneralPath path = new GeneralPath();
        // The loop runs for offsets 1 and 5 only; each chevron goes from (offset, 1) to (offset +
        // 4, 5) and back to (offset, 9).
        for (int offset = 1; offset <= 5; offset += 4) {
            path.moveTo(offset, 1);
            path.lineTo(offset + 4, SIZE / 2f);
            path.lineTo(offset, SIZE - 1);
        }
        g2.draw(path);
        g2.dispose();
    }
}

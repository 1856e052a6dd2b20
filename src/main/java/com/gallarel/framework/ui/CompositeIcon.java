/*
 * Sizes and paints two icons as one. The icons are joined along the orientation, with the gap
 * between them, and across it the composite takes the larger of the two. The smaller icon is then
 * centred or set to the leading edge.
 */
package com.gallarel.framework.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Two icons as one: side by side (SwingConstants.HORIZONTAL) or the first above the second
 * (SwingConstants.VERTICAL), with a gap between them, each centred across the other
 * (alignment SwingConstants.CENTER) or set to the leading edge.
 */
public class CompositeIcon implements Icon {

    private final Icon first;
    private final Icon second;
    private final int orientation;
    private final int gap;
    private final int alignment;

    public CompositeIcon(Icon first, Icon second, int orientation, int gap, int alignment) {
        this.first = first;
        this.second = second;
        this.orientation = orientation;
        this.gap = gap;
        this.alignment = alignment;
    }

    public int getIconWidth() {
        // For example, horizontal icons 16 and 8 wide with a gap of 4 give a width of 28.
        return orientation == SwingConstants.VERTICAL ? Math.max(first.getIconWidth(), second.getIconWidth())
                : first.getIconWidth() + gap + second.getIconWidth();
    }

    public int getIconHeight() {
        return orientation == SwingConstants.VERTICAL ? first.getIconHeight() + gap + second.getIconHeight()
                : Math.max(first.getIconHeight(), second.getIconHeight());
    }

    private int offset(int room, int size) {
        // Any alignment other than CENTER gives 0, which is the leading edge; for example, an
        // 8-pixel icon in 16 pixels of room is centred at 4.
        return alignment == SwingConstants.CENTER ? (room - size) / 2 : 0;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (orientation == SwingConstants.VERTICAL) {
            int w = getIconWidth();
            first.paintIcon(c, g, x + offset(w, first.getIconWidth()), y);
            second.paintIcon(c, g, x + offset(w, second.getIconWidth()), y + first.getIconHeight() + gap);
        } else {
            int h = getIconHeight();
            first.paintIcon(c, g, x, y + offset(h, first.getIconHeight()));
            // The second icon starts after the first icon's width plus the gap.
            second.paintIcon(c, g, x + first.getIconWidth() + gap, y + offset(h, second.getIconHeight()));
        }
    }
}

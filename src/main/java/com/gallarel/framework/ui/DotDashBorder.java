/*
 * Paints a rectangle with a butt-capped dashed stroke, in the given colour or, if that is null, in
 * the component's foreground. The insets equal the line thickness, and the border is not opaque
 * because its gaps let the component show through.
 */
package com.gallarel.framework.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A line border drawn dashed. DASH_SHORT draws dashes four line widths long with gaps of two.
 */
public class DotDashBorder extends AbstractBorder {

    public static final int DASH_SHORT = 1;

    private final int thickness;
    private final Color color;

    /** @param style the dash style; DASH_SHORT is the only one */
    public DotDashBorder(int style, int thickness, Color color) {
        this.thickness = thickness;
        this.color = color;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        // For example, thickness 2 gives dashes 8 long with gaps of 4.
        float dash = 4f * thickness;
        g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                new float[] { dash, 2f * thickness }, 0f));
        g2.setColor(color != null ? color : c.getForeground());
        float half = thickness / 2f;
        // The stroke is centred on the path, so insetting by half the thickness keeps the whole
        // line inside the x, y, width, height area.
        g2.draw(new java.awt.geom.Rectangle2D.Float(x + half, y + half, width - thickness, height - thickness));
        g2.dispose();
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(thickness, thickness, thickness, thickness);
    }

    public boolean isBorderOpaque() {
        return false;
    }
}

/*
 * Paints a label's text itself, at the top-left inset, in the text colour, black by default. When
 * a highlight colour is set, a copy of the text is drawn first one pixel lower in that colour.
 * Setting either colour repaints the label.
 */
package com.gallarel.framework.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * The title of a gallery popup: the text is drawn in the text colour over a copy one pixel
 * lower in the highlight colour.
 */
public class PopupTitleLabel extends JLabel {

    private Color textColor = Color.BLACK;
    private Color textHighlight;

    public PopupTitleLabel(String text) {
        super(text);
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
        repaint();
    }

    public void setTextHighlight(Color textHighlight) {
        this.textHighlight = textHighlight;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        String text = getText();
        // This override replaces the label's usual painting, so with null text nothing at all is
        // drawn, and the label's icon is never painted.
        if (text == null)
            return;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        Insets insets = getInsets();
        int x = insets.left;
        // The first line's baseline sits the font's ascent below the top inset.
        int y = insets.top + fm.getAscent();
        // The highlight goes down first, so the main text is drawn over it and the highlight shows
        // only along the lower edge.
        if (textHighlight != null) {
            g2.setColor(textHighlight);
            g2.drawString(text, x, y + 1);
        }
        g2.setColor(textColor);
        g2.drawString(text, x, y);
        g2.dispose();
    }
}

/*
 * Holds the settings for a matte drawn behind an image (colour, border width, an outline flag and
 * the image size) and paints it. drawMatte fills a rectangle that extends matteWidth past the
 * image on every side and, if outline is set, traces it with a 1px black line. setObjWidth and
 * setObjHeight should be called before drawing; until then both sizes are 0 and the matte is a
 * square of side 2*matteWidth.
 */
package com.gallarel.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Defines the display of a 'matte' border or background around an image on a page.
 */
public class MatteObject {

    private Color matteColor = Color.WHITE;
    private boolean outline = false;
    private int matteWidth = 4;
    /**
     * These are write-only, with no getters, and stay 0 until set.
     */
    private int objWidth, objHeight;
    
    public MatteObject() {
    }
    
    public void setMatteColor(Color color) {
        matteColor = color;
    }
    
    public Color getMatteColor() {
        return matteColor;
    }
    
    public void setOutline(boolean bOutline) {
        outline = bOutline;
    }
    
    public boolean getOutline() {
        return outline;
    }
    
    public void setMatteWidth(int width) {
        matteWidth = width;
    }
    
    public int getMatteWidth() {
        return matteWidth;
    }
    
    public void setObjWidth(int w) {
        objWidth = w;
    }
    
    public void setObjHeight(int h) {
        objHeight = h;
    }
    
    public void drawMatte(Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g;
        // For example, x=10, y=10, matteWidth 4 and a 100x50 image give a rectangle at (6,6) that
        // is 108x58.
        Rectangle r = new Rectangle(x-matteWidth, y-matteWidth, 2*matteWidth+objWidth, 2*matteWidth+objHeight);

            // draw a matte
        g2.setColor(matteColor);
        g2.fill(r);
        
        if (outline == true) {
            // The stroke is restored after the outline is drawn, but the colour is left as set.
            Stroke cachedStroke = g2.getStroke();
            g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            g2.setColor(Color.black);
            g2.draw(r);
            g2.setStroke(cachedStroke);
        }
    }
    
    public String toString() {
        return "Outline = " + outline + " Width " + matteWidth + " Color " + matteColor.toString();
    }
}

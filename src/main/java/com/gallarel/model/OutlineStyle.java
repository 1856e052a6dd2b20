package com.gallarel.model;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public final class OutlineStyle {
	private Color color = Color.WHITE;
	private boolean enabled = false;
	private int width = 4;
	private int extraWidth;
	private int extraHeight;

	/**
	 * Sets the color of the outline
	 * 
	 * @param color
	 */
	public final void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Obtains the color of the outline
	 * 
	 * @return The current color of the outline
	 */
	public final Color getColor() {
		return color;
	}

	public final void setWidth(int w) {
		width = w;
	}

	public final int getWidth() {
		return width;
	}

	public final void setExtraWidth(int w) {
		extraWidth = w;
	}

	public final void setExtraHeight(int h) {
		extraHeight = h;
	}

	/**
	 * Fills the outline rectangle on to the specified graphics object
	 * 
	 * @param g
	 *            the graphics context on to which the outline will be rendered
	 * @param x
	 *            the x position of the image (or shape) that is to be outlined
	 * @param y
	 *            the y position of the image (or shape) that is to be outlined
	 */
	public final void drawOutline(Graphics g, int x, int y) {

		// The rectangle starts width pixels left of and above x,y and spans twice width plus the
		// extra size. Width 4 with extra 100x50 at (10,10) fills from (6,6) at 108x58, leaving a
		// 4-pixel border around a 100x50 image.
		int outlineX = 2 * width;
		int outlineY = 2 * width;

		Graphics2D g2 = (Graphics2D) g;

		// Draw the outline to the image itself
		Rectangle r = new Rectangle(x - width, y - width, outlineX + extraWidth, outlineY + extraHeight);

		g2.setColor(color);

		g2.fill(r);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append("Outline = " + enabled + " Width " + width + " Color " + color.toString());
		return sb.toString();
	}

}

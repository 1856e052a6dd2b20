/*
 * Builds the arrow as a seven-point polygon and fills it dark gray with antialiasing; every other
 * pixel of the ARGB image stays transparent.
 */
package com.gallarel.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A small arrow drawn on a transparent image, pointing right (direction 1) or left (direction 2).
 */
public class ArrowImage extends BufferedImage
{
	public static final int RIGHT = 1;
	public static final int LEFT = 2;

	public ArrowImage(int width, int height, int direction)
	{
		super(width, height, BufferedImage.TYPE_INT_ARGB);
		int midY = height / 2;
		// Half the shaft's thickness, at least one pixel: with height 12, midY is 6 and the shaft
		// spans y 4 to 8.
		int shaft = Math.max(1, height / 6);
		int headLength = width / 2;
		Polygon arrow = new Polygon();
		// drawn pointing right, then mirrored for the left arrow
		arrow.addPoint(0, midY - shaft);
		arrow.addPoint(width - headLength, midY - shaft);
		arrow.addPoint(width - headLength, 0);
		arrow.addPoint(width - 1, midY);
		arrow.addPoint(width - headLength, height - 1);
		arrow.addPoint(width - headLength, midY + shaft);
		arrow.addPoint(0, midY + shaft);
		if (direction == LEFT)
		{
			// Mirrors each x about the middle, so with width 10 the tip at x 9 moves to 0.
			for (int i = 0; i < arrow.npoints; i++)
				arrow.xpoints[i] = width - 1 - arrow.xpoints[i];
			arrow.invalidate();
		}
		Graphics2D g = createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.DARK_GRAY);
		g.fill(arrow);
		g.dispose();
	}
}

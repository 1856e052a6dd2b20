/*
 * Stand-in for the blogofbug Swing effects (com.blogofbug.swing.components.effects), not served
 * by Maven Central. Written from what the project's code uses: fills the component with a colour
 * and scrolls an image, centred across, from below the bottom edge up past the top.
 */
package com.blogofbug.swing.components.effects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;

public class ScrollImage extends Effect {
	/** Scrolling speed in pixels a second. */
	private static final int SPEED = 50;

	private final Color background;
	private final Image image;

	public ScrollImage(Color background, Image image, Component target) {
		super(target, 1000L * (Math.max(0, image.getHeight(null)) + Math.max(0, target.getHeight())) / SPEED);
		this.background = background;
		this.image = image;
	}

	public void paint(Graphics2D g, int width, int height) {
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		int imageHeight = image.getHeight(null);
		int y = height - (int) (getProgress() * (height + imageHeight));
		g.drawImage(image, (width - image.getWidth(null)) / 2, y, null);
	}
}

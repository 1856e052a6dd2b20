/*
 * Stand-in for the blogofbug Swing helpers (com.blogofbug.utility), not served by Maven Central.
 * Written from what the project's code uses.
 */
package com.blogofbug.utility;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public final class ImageUtilities {
	private ImageUtilities() {
	}

	/**
	 * Paints the component, at its current size, into a new translucent image of that size. The
	 * component need not be showing; it is laid out first.
	 */
	public static BufferedImage renderComponentToImage(JComponent component) {
		int w = Math.max(1, component.getWidth());
		int h = Math.max(1, component.getHeight());
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		component.doLayout();
		Graphics2D g = image.createGraphics();
		component.paint(g);
		g.dispose();
		return image;
	}
}

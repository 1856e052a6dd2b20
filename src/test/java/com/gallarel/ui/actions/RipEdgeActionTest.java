/*
 * Checks that ripping one edge of a 200 by 200 opaque red image clears a band along that edge only
 * and returns an ARGB image, and that an ARGB source is ripped and handed back itself rather than
 * copied.
 */
package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class RipEdgeActionTest {

	private static final int SIZE = 200;

	/**
	 * A fresh image is built for each call, so every edge in the loop is ripped from untouched
	 * pixels.
	 */
	private static BufferedImage opaqueRed() {
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++)
				img.setRGB(x, y, 0xFF0000);
		return img;
	}

	/** Pixel at distance d from the given edge (1 top, 2 left, 3 bottom, 4 right), at position p along it. */
	private static int at(BufferedImage img, int edge, int d, int p) {
		// Edge 1 reads row d, edge 2 column d, edges 3 and 4 count d back from the last row or
		// column; any other edge value falls to the right-edge case.
		switch (edge) {
		case 1: return img.getRGB(p, d);
		case 2: return img.getRGB(d, p);
		case 3: return img.getRGB(p, SIZE - 1 - d);
		default: return img.getRGB(SIZE - 1 - d, p);
		}
	}

	@Test
	public void ripClearsTheBandOnTheChosenEdgeOnly() {
		RipEdgeAction action = new RipEdgeAction();
		for (int edge = 1; edge <= 4; edge++) {
			BufferedImage out = action.ripEdge(opaqueRed(), edge, 50, 0.1f, edge);
			// An RGB source has no alpha to clear, so the result must be an image of another type.
			assertEquals(BufferedImage.TYPE_INT_ARGB, out.getType());
			for (int p = 0; p < SIZE; p++) {
				// jaggedness 50 (the default): the 20-pixel band is cleared, the rip line stays within 70 pixels
				for (int d = 0; d < 20; d++) {
					// The unsigned shift keeps only the alpha byte, and 0 there means fully
					// transparent.
					assertEquals("edge " + edge + " d " + d + " p " + p, 0, at(out, edge, d, p) >>> 24);
				}
				// Distances 20 to 69 are left unchecked, since the rip line wanders inside them.
				for (int d = 70; d < SIZE; d++) {
					assertEquals("edge " + edge + " d " + d + " p " + p, 0xFFFF0000, at(out, edge, d, p));
				}
			}
		}
	}

	@Test
	public void translucentArgbSourceIsRippedInPlace() {
		BufferedImage src = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		// One opaque green pixel in the top right corner sits at distance 0 from the right edge
		// (edge 4).
		src.setRGB(SIZE - 1, 0, 0xFF00FF00);
		assertSame(src, new RipEdgeAction().ripEdge(src, 4, 10, 0.1f, 0));
		assertEquals(0, src.getRGB(SIZE - 1, 0) >>> 24);
	}
}

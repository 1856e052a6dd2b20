package com.gallarel.geometry;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Moves a shape up and down along a sine wave: the given number of whole waves across the
 * shape's width, each of the given height.
 */
public class WaveTransform extends PathTransform {

	private int waves;
	private int height;

	public WaveTransform(int waves, int height) {
		this.waves = waves;
		this.height = height;
	}

	@Override
	protected Point2D transform(Point2D point, Rectangle2D bounds) {
		if (bounds.getWidth() == 0)
			return point;
		double phase = (point.getX() - bounds.getMinX()) / bounds.getWidth() * waves * 2 * Math.PI;
		return new Point2D.Double(point.getX(), point.getY() + height / 2.0 * Math.sin(phase));
	}
}

package com.gallarel.geometry;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Bends a shape along an arc. The angle in degrees is the angle the arc spans across the
 * shape's width: positive bends the ends down (a hump), negative bends them up.
 */
public class BumpTransform extends PathTransform {

	private double angle;

	public BumpTransform(float angle) {
		this.angle = Math.toRadians(angle);
	}

	@Override
	protected Point2D transform(Point2D point, Rectangle2D bounds) {
		if (angle == 0 || bounds.getWidth() == 0)
			return point;
		// The top edge becomes an arc of radius r about a center below (or above) the shape.
		double r = bounds.getWidth() / angle;
		double cx = bounds.getCenterX();
		double dy = point.getY() - bounds.getMinY();
		double theta = (point.getX() - cx) / r;
		double x = cx + (r - dy) * Math.sin(theta);
		double y = bounds.getMinY() + r - (r - dy) * Math.cos(theta);
		return new Point2D.Double(x, y);
	}
}

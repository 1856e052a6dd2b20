package com.gallarel.geometry;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Squeezes a warped shape back into the bounds the shape had before warping, scaled by the
 * given factor, so bending text does not make it spill out of its box.
 */
public class MunchTransform extends PathTransform {

	private double factor;

	public MunchTransform(int factor) {
		this.factor = factor;
	}

	@Override
	protected Point2D transform(Point2D point, Rectangle2D bounds) {
		return point;
	}

	@Override
	protected Shape transform(Shape shape, Rectangle2D source) {
		Rectangle2D bounds = shape.getBounds2D();
		if (bounds.getWidth() == 0 || bounds.getHeight() == 0)
			return shape;
		AffineTransform fit = new AffineTransform();
		fit.translate(source.getMinX(), source.getMinY());
		fit.scale(source.getWidth() * factor / bounds.getWidth(), source.getHeight() * factor / bounds.getHeight());
		fit.translate(-bounds.getMinX(), -bounds.getMinY());
		return super.transform(fit.createTransformedShape(shape), source);
	}
}

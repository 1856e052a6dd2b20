package com.gallarel.geometry;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A non-linear transform of shapes: the outline is flattened into short lines and each point is
 * moved on its own, so straight text can be bent into arcs and waves. Another transform can be
 * chained to run on the result.
 */
public abstract class PathTransform {

	/** Length of the straight pieces a curve is cut into before warping. */
	private static final double FLATNESS = 0.5;

	private PathTransform next;

	/** Runs the given transform on the result of this one. */
	public void concatenate(PathTransform transform) {
		if (next == null)
			next = transform;
		else
			next.concatenate(transform);
	}

	/** Moves one point; bounds are those of the shape being transformed. */
	protected abstract Point2D transform(Point2D point, Rectangle2D bounds);

	public Shape transform(Shape shape) {
		return transform(shape, shape.getBounds2D());
	}

	/** Transforms the shape; source holds the bounds of the shape the chain started with. */
	protected Shape transform(Shape shape, Rectangle2D source) {
		Rectangle2D bounds = shape.getBounds2D();
		GeneralPath path = new GeneralPath();
		double[] coords = new double[6];
		for (PathIterator it = shape.getPathIterator(null, FLATNESS); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_CLOSE) {
				path.closePath();
				continue;
			}
			Point2D p = transform(new Point2D.Double(coords[0], coords[1]), bounds);
			if (type == PathIterator.SEG_MOVETO)
				path.moveTo((float) p.getX(), (float) p.getY());
			else
				path.lineTo((float) p.getX(), (float) p.getY());
		}
		Shape result = path;
		if (next != null)
			result = next.transform(result, source);
		return result;
	}
}

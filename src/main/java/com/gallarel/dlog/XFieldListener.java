/*
 * Moves the crop horizontally when the x field commits a value: the current origin and the new
 * origin are turned from inches into preview pixels and replayed on the image panel, and the
 * fields are then refreshed from the result with updatingFields set.
 */
package com.gallarel.dlog;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.gallarel.util.ProjectDefines;

final class XFieldListener implements PropertyChangeListener {
	private CropImageDialog owner;

	XFieldListener(CropImageDialog owner) {
		this.owner = owner;
	}

	@Override
public final void propertyChange(PropertyChangeEvent pce) {

		if (owner.updatingFields)
			return;

		final double curX = owner.viewX;
		final double curY = owner.viewY;
		Object o = pce.getNewValue();
		double newX;
		if (o instanceof Long)
			newX = ((Long) o).longValue();
		else
			newX = ((Double) o).doubleValue();

		// convert back to image panel pixels
		Point p1 = new Point((int) ((curX / owner.printScaleX) * ProjectDefines.CanvasWidth),
				(int) ((curY / owner.printScaleX) * ProjectDefines.CanvasWidth));
		owner.inverseDisplayTransform.transform(p1, p1);
		Point p2 = new Point((int) ((newX / owner.printScaleX) * ProjectDefines.CanvasWidth),
				(int) ((curY / owner.printScaleX) * ProjectDefines.CanvasWidth));
		owner.inverseDisplayTransform.transform(p2, p2);
		// An existing crop is moved: the press lands on its own origin, so dragOffset is about
		// zero and the top-left goes to the new point. With no crop, a press and release at the
		// new point makes a zero-size crop there.
		if (!owner.imagePanel.newTrim) {
			owner.imagePanel.pressAt(p1, null);
			owner.imagePanel.dragTo(p2, false);
			owner.imagePanel.releaseAt(p2, false);
		} else {
			owner.imagePanel.pressAt(p2, null);
			owner.imagePanel.releaseAt(p2, false);
		}
		if (owner.trimBounds != null) {
			Point2D.Double tipxy = owner.toViewPoint(owner.trimBounds.getLocation());
			owner.viewX = tipxy.getX();
			owner.viewY = tipxy.getY();

			Point2D.Double dim = owner.toViewPoint(new Point(owner.cropWidth, owner.cropHeight));
			owner.viewWidth = dim.getX();
			owner.viewHeight = dim.getY();

			owner.updatingFields = true;
			owner.xField.setValue(owner.viewX);
			owner.yField.setValue(owner.viewY);
			owner.widthField.setValue(owner.viewWidth);
			owner.heightField.setValue(owner.viewHeight);
			owner.updatingFields = false;
		}
	}
}

/*
 * Resizes the crop's height when the height field commits a value, by turning the current and new
 * sizes from inches back into preview pixels and replaying them on the image panel as a press,
 * drag and release. The fields and view values are then refreshed from the resulting crop, with
 * updatingFields set so those writes are ignored.
 */
package com.gallarel.dlog;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.gallarel.util.ProjectDefines;

final class HeightFieldListener implements PropertyChangeListener {
	private CropImageDialog owner;

	HeightFieldListener(CropImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent pce) {
		if (owner.updatingFields)
			return;

		// resize y
		final double curHeight = owner.viewHeight;
		// The trim origin is added below to reach the bottom-right corner.
		final double curWidth = owner.viewWidth;
		double trimX = owner.trimBounds == null ? 0
				: owner.trimBounds.getX();
		double trimY = owner.trimBounds == null ? 0
				: owner.trimBounds.getY();
		// The field's DecimalFormat yields a Long for whole numbers and a Double otherwise.
		Object o = pce.getNewValue();
		double newHeight;
		if (o instanceof Long)
			newHeight = ((Long) o).longValue();
		else
			newHeight = ((Double) o).doubleValue();

		// p1 is the crop's current bottom-right corner and p2 that corner at the new height, each
		// offset by the crop origin.
		Point p1 = new Point(
				(int) ((curWidth / owner.printScaleX)
						* ProjectDefines.CanvasWidth), (int) ((curHeight / owner.printScaleX)
						* ProjectDefines.CanvasWidth));
		owner.inverseDisplayTransform.transform(p1, p1);
		p1.x += trimX;
		p1.y += trimY;
		Point p2 = new Point((int) ((curWidth / owner.printScaleX)
				* ProjectDefines.CanvasWidth), (int) ((newHeight / owner.printScaleX)
				* ProjectDefines.CanvasWidth));
		owner.inverseDisplayTransform.transform(p2, p2);
		p2.x += trimX;
		p2.y += trimY;

		// For an existing crop, resizing makes dragTo and releaseAt move only that corner; with no
		// crop the replay draws a new one from p1 to p2.
		if (!owner.imagePanel.newTrim)
			owner.resizing = true;
		owner.imagePanel.pressAt(p1, null);
		owner.imagePanel.dragTo(p2, false);
		owner.imagePanel.releaseAt(p2, false);
		if (owner.trimBounds != null) {
			Point2D.Double tipxy = owner.toViewPoint(owner.trimBounds
					.getLocation());
			owner.viewX = tipxy.getX();
			owner.viewY = tipxy.getY();

			Point2D.Double dim = owner
					.toViewPoint(new Point(owner.cropWidth, owner.cropHeight));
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

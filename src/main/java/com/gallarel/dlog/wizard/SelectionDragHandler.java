/*
 * Turns mouse gestures into drag calls on a RefreshScheduler. A press records the point, and a
 * drag begins only once the pointer has moved more than 5 pixels from it. startDrag then gets the
 * press point and updateDrag gets each later position. Release calls endDrag, leaving the
 * component sets the drop index to -1, and re-entering updates the drag again.
 */
package com.gallarel.dlog.wizard;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import com.gallarel.framework.RefreshScheduler;

final class SelectionDragHandler extends MouseInputAdapter {
	private RefreshScheduler selectionTarget;
	private boolean dragging;
	private Point pressPoint;

	public SelectionDragHandler(RefreshScheduler target) {
		selectionTarget = target;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		pressPoint = e.getPoint();
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		if (dragging) {
			selectionTarget.endDrag(e.getPoint());
			dragging = false;
		}
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		if (!dragging) {
			Point point = e.getPoint();
			// Example: a press at (10,10) and a drag to (13,14) give a distance of exactly 5.0, so
			// no drag yet; (14,14) gives about 5.66 and starts one.
			int deltaX = Math.abs(pressPoint.x - point.x);
			int deltaY = Math.abs(pressPoint.y - point.y);
			// Start dragging only after moving more than 5 pixels
			if (Math.sqrt(deltaX * deltaX + deltaY * deltaY) > 5.0) {
				selectionTarget.startDrag(pressPoint);
				dragging = true;
			}
		}
		if (dragging)
			selectionTarget.updateDrag(e.getPoint());

	}

	@Override
	public final void mouseMoved(MouseEvent e) {

	}

	@Override
	public final void mouseExited(MouseEvent e) {
		if (dragging)
			selectionTarget.setDropIndex(-1);
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		if (dragging)
			selectionTarget.updateDrag(e.getPoint());
	}

}

package com.gallarel.framework;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Turns a press and a move of more than 5 pixels on the thumbnail strip into a drag of the
 * thumbnail; a plain click only selects.
 */
final class PageMouseHandler extends MouseInputAdapter {

	/** True while a drag goes on. */
	boolean active;
	/** Set when the selection changed under a drag; the next drag event is then ignored. */
	boolean skipNext;

	private final DragSupport drag;
	private Point pressPoint;

	/**
	 * @param list the strip handled
	 * @param drag the reordering of the strip's pages
	 */
	PageMouseHandler(PageThumbnailList list, DragSupport drag) {
		this.drag = drag;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressPoint = e.getPoint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (skipNext) {
			skipNext = false;
			return;
		}
		if (!active) {
			if (pressPoint != null && pressPoint.distance(e.getPoint()) > 5.0) {
				drag.startDrag(pressPoint);
				active = true;
			}
		} else {
			drag.dragTo(e.getPoint());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (active) {
			drag.endDrag(e.getPoint());
			active = false;
		}
		pressPoint = null;
	}
}

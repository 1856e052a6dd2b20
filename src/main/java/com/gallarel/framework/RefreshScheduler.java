package com.gallarel.framework;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Timer;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Reorders the cells of a list by dragging one onto a new place. While a drag lasts, a timer
 * keeps the list scrolled to the pointer; on the drop the dragged cell moves to the place between
 * the cells nearest the pointer.
 */
public class RefreshScheduler {

	/** Milliseconds between two scroll steps while dragging. */
	private static final long SCROLL_PERIOD = 50;

	protected JList list;

	/** True for a list laid out top to bottom, false for one laid out left to right. */
	public boolean vertical;

	private boolean dragging;
	private int dragIndex = -1;
	private int dropIndex = -1;
	private Point lastPoint;
	private Timer timer;

	public RefreshScheduler(JList list) {
		this.list = list;
	}

	/**
	 * Whether a drag is going on; the timer task asks before each scroll step.
	 */
	static boolean isDragging(RefreshScheduler scheduler) {
		return scheduler.dragging;
	}

	/**
	 * Starts dragging the cell under the point; a point beside every cell starts nothing.
	 */
	public synchronized void startDrag(Point p) {
		dragIndex = list.locationToIndex(p);
		if (dragIndex < 0) {
			return;
		}
		dragging = true;
		lastPoint = p;
		timer = new Timer(true);
		timer.schedule(new GuardedTimerTask(this), SCROLL_PERIOD, SCROLL_PERIOD);
	}

	/**
	 * Follows the pointer: the drop goes before or after the cell under it, by the half of the cell
	 * the pointer is in.
	 */
	public synchronized void dragTo(Point p) {
		lastPoint = p;
		int index = list.locationToIndex(p);
		if (index >= 0) {
			Rectangle cell = list.getCellBounds(index, index);
			if (vertical ? p.y > cell.getCenterY() : p.x > cell.getCenterX()) {
				index++;
			}
		}
		setDropIndex(index);
	}

	public void updateDrag(Point p) {
		dragTo(p);
	}

	/**
	 * The place the dragged cell would drop to, counted between cells; -1 for none.
	 */
	public synchronized void setDropIndex(int index) {
		dropIndex = index;
		list.repaint();
	}

	/**
	 * Ends the drag at the point and moves the dragged cell there, unless that leaves it where it
	 * was.
	 */
	public synchronized void endDrag(Point p) {
		if (!dragging) {
			return;
		}
		dragTo(p);
		dragging = false;
		timer.cancel();
		timer = null;
		int src = dragIndex;
		int target = dropIndex;
		dragIndex = -1;
		dropIndex = -1;
		if (target >= 0 && target != src && target != src + 1) {
			move(src, target > src ? target - 1 : target);
		}
	}

	/**
	 * One timer step while dragging: scrolls the list so the pointer stays in view.
	 */
	public void handleTimeout() {
		final Point p = lastPoint;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				list.scrollRectToVisible(new Rectangle(p.x - 10, p.y - 10, 20, 20));
			}
		});
	}

	/**
	 * Moves the cell at src so that it ends up at dest, and selects it.
	 */
	protected void move(int src, int dest) {
		DefaultListModel model = (DefaultListModel)list.getModel();
		Object cell = model.remove(src);
		model.add(dest, cell);
		list.setSelectedIndex(dest);
	}
}

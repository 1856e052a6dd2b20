package com.gallarel.framework;

import com.gallarel.util.Messages;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Turns a press and a move of more than 5 pixels on the thumbnail strip into a drag of the
 * thumbnail; a plain click only selects. The popup trigger on a page selects it and opens the
 * strip's page menu, whose commands the strip carries out on that page.
 */
final class PageMouseHandler extends MouseInputAdapter {

	/** True while a drag goes on. */
	boolean active;
	/** Set when the selection changed under a drag; the next drag event is then ignored. */
	boolean skipNext;

	private final PageThumbnailList list;
	private final DragSupport drag;
	private Point pressPoint;

	/**
	 * @param list the strip handled
	 * @param drag the reordering of the strip's pages
	 */
	PageMouseHandler(PageThumbnailList list, DragSupport drag) {
		this.list = list;
		this.drag = drag;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressPoint = e.getPoint();
		showPageMenu(e);
	}

	private void showPageMenu(MouseEvent e) {
		int index = list.locationToIndex(e.getPoint());
		if (!e.isPopupTrigger() || index < 0 || !list.getCellBounds(index, index).contains(e.getPoint()))
			return;
		if (!list.isSelectedIndex(index))
			list.setSelectedIndex(index);
		list.selectedPage = index;
		JPopupMenu menu = new JPopupMenu();
		for (String key : new String[] { "PageTbl_InsertPageBefore", "PageTbl_InsertPageAfter",
				"PageTbl_DuplicatePage", "PageTbl_MirrorPage", "PageTbl_DeletePage" })
			menu.add(Messages.getMessage(key)).addActionListener(list);
		// The strip changes the page later (PageTable); the frame it sends back then queues an event that
		// closes open menus. The menu opens after both.
		SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> menu.show(list, e.getX(), e.getY())));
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
		showPageMenu(e);
	}
}

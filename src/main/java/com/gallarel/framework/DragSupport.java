package com.gallarel.framework;

import javax.swing.JList;

/**
 * Lets the pages of a thumbnail strip be reordered by dragging a thumbnail to a new place.
 */
final class DragSupport extends RefreshScheduler {

	private final PageThumbnailList pages;

	/**
	 * @param list the list dragged in
	 * @param pages the strip whose pages move on a drop
	 */
	DragSupport(JList list, PageThumbnailList pages) {
		super(list);
		this.pages = pages;
	}

	@Override
	protected void move(int src, int dest) {
		pages.movePage(src, dest);
	}
}

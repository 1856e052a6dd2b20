package com.gallarel.framework;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Draws a cell of the thumbnail strip: the page's thumbnail once it is rendered, an empty cell
 * before.
 */
@SuppressWarnings("serial")
final class PageCellRenderer extends DefaultListCellRenderer {

	/**
	 * @param list the strip drawn
	 */
	PageCellRenderer(PageThumbnailList list) {
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
		setText(null);
		setIcon(value instanceof ImageIcon ? (ImageIcon)value : null);
		return this;
	}
}

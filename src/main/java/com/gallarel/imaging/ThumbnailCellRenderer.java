package com.gallarel.imaging;

import com.gallarel.renderer.EmbellishmentListCellRenderer;
import com.gallarel.util.ThumbnailEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JList;

/**
 * The cell of a gallery thumbnail list: the picture with its name below, as
 * EmbellishmentListCellRenderer draws it. With setShowCache(true), an entry whose thumbnail is
 * still being loaded into the thumbnail cache is marked by a grey frame in its place.
 */
public class ThumbnailCellRenderer extends EmbellishmentListCellRenderer {

	private boolean showCache = false;

	private final Icon loadingIcon = new Icon() {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(x + 2, y + 2, getIconWidth() - 5, getIconHeight() - 5);
		}

		public int getIconWidth() {
			return THUMBNAIL_WIDTH;
		}

		public int getIconHeight() {
			return THUMBNAIL_HEIGHT;
		}
	};

	public void setShowCache(boolean showCache) {
		this.showCache = showCache;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (showCache && value instanceof ThumbnailEntry && ((ThumbnailEntry) value).getImage() == null
				&& ((ThumbnailEntry) value).isLoading()) {
			setIcon(loadingIcon);
		}
		return this;
	}
}

/*
 * Draws a FileImageTracker as a fixed-size thumbnail with its file name centred underneath. The
 * text colour and font are injected from resources once, in the constructor. A placeholder of
 * thumbnail size stands in until the tracker has an image. Selection is shown by a white border,
 * unless setSelectable(false) turns that off.
 */
package com.gallarel.renderer;

import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.icon.EmptyIcon;

public class EmbellishmentListCellRenderer extends DefaultListCellRenderer {

	/**
	 * The 128-pixel size sets the placeholder icon and the cell size used before any icon is set.
	 */
	public static final int THUMBNAIL_WIDTH = 128;
	public static final int THUMBNAIL_HEIGHT = 128;

	@InjectedResource(key="EmbellishmentListCellRenderer.textColor")
	private Color textColor;

	@InjectedResource(key="EmbellishmentListCellRenderer.font")
	private Font font;
	
	private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 5, 3);
	private final Border highlightBorder = new CompoundBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0), BorderFactory.createLineBorder(Color.WHITE, 3));
	private final Icon placeholderIcon = new EmptyIcon(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
	
	/**
	 * When false, selected cells get the same plain border as the others.
	 */
	private boolean selectable = true;
	
	public EmbellishmentListCellRenderer() {
		super();
		// Injection must run before the next two lines, since textColor and font stay null until
		// then.
		ResourceInjector.get().inject(true, this);
		this.setForeground(textColor);
		this.setFont(font);
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value != null && value instanceof FileImageTracker) {
			FileImageTracker tracker = (FileImageTracker)value;
			String fileName = FileUtils.getFileNameFromPath(tracker.getPath());
			// The name without its extension serves as both the label and the tooltip.
			String text = FileUtils.getFileNameExtensionRemoved(fileName);
			this.setText(text);
			// The text sits centred below the icon.
			this.setHorizontalTextPosition(SwingConstants.CENTER);
			this.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setToolTipText(text);
			
			// The placeholder keeps the cell at full size while the image is still missing.
			if (tracker.getImage() != null)
				setIcon(tracker.getImage());
			else
				setIcon(placeholderIcon);
			
			// Both borders have insets of 3, 3, 5 and 3, so selecting a cell never changes its
			// size.
			if (selectable)
				setBorder(isSelected ? highlightBorder: emptyBorder);
			else
				setBorder(emptyBorder);
				
		}

		return this;
	}

	@Override
	public boolean isOpaque() {
		// Not opaque, so no selection background is painted and the list shows through.
		return false;
	}

	@Override
	public Dimension getMaximumSize() {
		// The minimum and maximum both equal the preferred size, which keeps the cell fixed.
		return getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		// With a 128x128 icon and insets of 3, 3, 5 and 3, the size is 134 by 128+3+5+20, which is
		// 156.
		Insets i = this.getInsets();
		if (this.getIcon() == null) {
			// thumbnail height plus room for the label below it
			int height = Math.round(THUMBNAIL_HEIGHT + 20.0f);
			return new Dimension(THUMBNAIL_WIDTH + i.left + i.right, height  + i.top + i.bottom);
		}
		else {
			return new Dimension(getIcon().getIconWidth() + i.left + i.right,
					getIcon().getIconHeight() + i.top + i.bottom + 20);
		}
	}

}

/*
 * Text art gallery panel whose content is only a header, and whose list uses
 * ArtGalleryCellRenderer inside a styled scroll pane.
 */
package com.gallarel.mainwindow;

import com.gallarel.framework.gallery.ArtGalleryCellRenderer;
import com.gallarel.framework.gallery.TextArtGalleryPanel;
import com.gallarel.framework.Application;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;

@SuppressWarnings("serial")
public final class ThumbnailListPanel
	extends TextArtGalleryPanel
{
	public ThumbnailListPanel(Application application) {
		super(application);
	}
	
	protected final JComponent createListPane(JList list) {
		list.setCellRenderer(new ArtGalleryCellRenderer(this));
		// The renderer component for a null value at index 0 is used as the prototype value, so
		// JList measures cell size once from it rather than from each element.
		list.setPrototypeCellValue(list.getCellRenderer().getListCellRendererComponent(list, null, 0, false, false));
		JComponent scrollPane = StyleFactory.getInstance().createScrollPane(list);
		return scrollPane;		
	}
	
	/**
	 * Unlike the category panel, the content holds only a 3-pixel strut and the header.
	 */
	protected final JComponent createContent() {
		Box content = Box.createVerticalBox();
		content.add(Box.createVerticalStrut(3));
		content.add(createHeader());
		
		return content;
	}
	
}

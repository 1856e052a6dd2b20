package com.gallarel.mainwindow;

import com.gallarel.framework.Application;
import com.gallarel.framework.gallery.GalleryCellRenderer;
import com.gallarel.framework.gallery.ListGalleryPanel;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Panel that appears in the resources area and shows a list of items in a
 * scroll pane.
 * <p>
 * This panels functionality is inherited from {@link ListGalleryPanel}.
 *
 */

public final class ResourceListPanel extends ListGalleryPanel {

	public ResourceListPanel(Application application) {
		super(application);
	}

	@Override
	protected final JComponent createList(JList list) {
	    list.setCellRenderer(new GalleryCellRenderer(this));
	    // Rendering a null value once gives a prototype cell, and JList sizes every row from it
	    // instead of measuring each value. The renderer must therefore accept null.
	    list.setPrototypeCellValue(list.getCellRenderer().getListCellRendererComponent(list, null, 0, false, false));
	    StyleFactory.getInstance();
	    return StyleFactory.createScrollPane(list);
	}
	
	/**
     * Overridden to return only the header component placed within a vertical
     * <code>Box</code> instance.
     * 
     * @return A <code>Box</code> instance with all components initialized.
     */
	
	@Override
	protected final JComponent createContent() {
		// Only the header goes in the box. Unlike DirectoryPanel, no task pane or footer is added
		// here.
		Box box = Box.createVerticalBox();
		box.add(Box.createVerticalStrut(3));
		box.add(createHeader());
		return box;
	}

}

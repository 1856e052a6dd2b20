package com.gallarel.framework;

import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;

import javax.swing.JList;
import javax.swing.event.ListSelectionListener;

/**
 * View of a section's pages as a thumbnail list. Indices are strip positions, which may differ
 * from positions in the section's item list.
 */
public abstract interface PageListView {

	/**
	 * Displays the page settings dialog in refresh mode.
	 */
	public abstract void refreshPages();

	/**
	 * Removes a page from the section list, and updates the project.
	 * @param index from 0 to size of the project
	 * @param confirm If true, present confirmation dialog to user.
	 * @return True if deletion succeeds, false otherwise (eg. if user cancels).
	 */
	public abstract boolean deletePage(int index, boolean confirm);

	public abstract ProjectComponent getSection();

	/**
	 * Add a page to the thumbnail strip.
	 * @param comp
	 * @param addAt
	 */
	public abstract void insertPage(Page comp, int addAt);

	/**
	 * Redo the page names after a page move, insertion, or deletion occurs.
	 * Also renames MDI frames in the desktop.
	 */
	public abstract void renumberPages();

	/**
	 * Displays the Page Settings dialog.
	 */
	public abstract void showPageSettings();

	/**
	 * Regenerate the thumbnail image for the selected page. 
	 * Thumbnail is rendered, then scaled and displayed on the strip.
	 */
	public abstract void refreshSelectedThumbnail();

	/**
	 * Displays the section settings dialog for the given section.
	 * @param section 
	 */
	public abstract void showSectionDialog(ProjectComponent section);

	/**
	 * A null section keeps the project document from the previous section.
	 */
	public abstract void setSection(ProjectComponent sel);

	public abstract JList getPageList();

	/**
	 * Appends the page at the end of the strip and returns its new index.
	 */
	public abstract int addPage(Page page);

	/**
	 * The listener can be detached while the selection is changed programmatically, so that no
	 * page change runs.
	 */
	public abstract ListSelectionListener getSelectionListener();
}

/*
 * Declares the page strip's contract: its JList and selection listener, the parent component whose
 * pages it lists, and operations to insert, delete, renumber, redraw and step through pages.
 */
package com.gallarel.framework;

import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;

import javax.swing.JList;
import javax.swing.event.ListSelectionListener;

/**
 * The strip of page thumbnails of the current section; PageTable implements it.
 */
public interface PageListInterface {

	public JList getJList();

	public ListSelectionListener getListSelectionListener();

	public ProjectComponent getParentComponent();

	public void setParentComponent(ProjectComponent parent);

	public void insertPageInTable(Page page, int index);

	public void deletePagesFromTable(int[] rows);

	public void redrawAllChangedPageImages(ProjectComponent parent);

	public void renumberPages();

	/**
	 * FrameKeyListener calls this on Shortcut+Alt+Shift+U, and savePageButtonImage for the same
	 * keys without Shift.
	 */
	public void repaintAllSlides();

	public void savePageButtonImage();

	public void selectNextPage(boolean next);

	public void buildSlideshow();
}

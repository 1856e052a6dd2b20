package com.gallarel.dlog;

import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.util.Res;

import java.awt.Frame;

/**
 * The page properties dialog: the section properties less the overlay, which only a section has.
 * After the modal dialog closes, success tells whether OK was pressed; getCompName and
 * savePageProperties hand the edits back.
 */
public class PageProperties extends CategoryPropertiesDialog {

	public boolean success = false;

	public PageProperties(Frame owner, Project project, Page page) {
		super(owner, page);
		setTitle(Res.get("Item_PageProps"));
		overlayBox.setVisible(false);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		success = accepted;
	}

	public String getCompName() {
		return getNameText();
	}

	/**
	 * Writes everything but the name to the page.
	 */
	public void savePageProperties(Page page) {
		applyTo(page);
	}
}

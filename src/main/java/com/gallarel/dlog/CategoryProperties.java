package com.gallarel.dlog;

import com.gallarel.model.Category;

import java.awt.Frame;

/**
 * The section properties dialog as the editor's commands use it: after the modal dialog closes,
 * success tells whether OK was pressed; getCompName and saveCategoryData hand the edits back.
 */
public class CategoryProperties extends CategoryPropertiesDialog {

	public boolean success = false;

	public CategoryProperties(Frame owner, Category category) {
		super(owner, category);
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
	 * Writes everything but the name to the category.
	 */
	public void saveCategoryData(Category category) {
		applyTo(category);
	}
}

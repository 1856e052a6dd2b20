package com.gallarel.dlog;

import com.gallarel.model.Page;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JTextField;

/**
 * The page template chooser with a field for the new pages' name: after it closes with confirmed,
 * getCount tells how many pages to add and each createLeaf call gives a new page made from the
 * chosen template.
 */
public class PageTemplateDialog extends TemplateSelector {

	public JTextField nameField = new JTextField();

	public boolean confirmed = false;

	/**
	 * @param templateDir the folder of the photo page templates (the dialog finds it itself)
	 * @param usePhotos true to list the photo page templates, false for the pages of the theme
	 */
	public PageTemplateDialog(Frame owner, String templateDir, boolean usePhotos) {
		super(owner, usePhotos);
		getContentPane().add(nameField, BorderLayout.NORTH);
		pack();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		confirmed = success;
	}

	public int getCount() {
		return getQuantity();
	}

	public Page createLeaf() {
		return getSelectedTemplateAsPage();
	}
}

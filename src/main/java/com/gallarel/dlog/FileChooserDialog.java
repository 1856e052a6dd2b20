package com.gallarel.dlog;

import java.awt.Frame;

/**
 * The backgrounds chooser under the names some callers use: setHeader for the chooser's wording,
 * isApproved and getSelectedPath after it closes.
 */
public class FileChooserDialog extends BackgroundsDialog {

	/**
	 * @param startDir the folder to open, or null for the backgrounds
	 * @param selectedDirName the category to show
	 */
	public FileChooserDialog(Frame owner, String startDir, String selectedDirName) {
		super(owner, startDir, selectedDirName);
	}

	/**
	 * @param dontAddAsPage true when the picture is not to be offered as a new page
	 */
	public void setHeader(String title, String message, boolean dontAddAsPage) {
		setChooserOptions(title, message, dontAddAsPage);
	}

	public boolean isApproved() {
		return succeeded();
	}

	public String getSelectedPath() {
		return getSelectedBackground();
	}
}

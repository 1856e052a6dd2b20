package com.gallarel.dlog;

import java.awt.Frame;

/**
 * The picture chooser with a preview under the names some callers use: isApproved and
 * getSelectedPath after it closes.
 */
public class ImageChooserDialog extends FileImagePreviewDialog {

	/**
	 * @param extensions comma-separated extensions of the files offered
	 */
	public ImageChooserDialog(Frame owner, String title, String startDirectory, String extensions) {
		super(owner, title, startDirectory, extensions);
	}

	public boolean isApproved() {
		return succeeded();
	}

	public String getSelectedPath() {
		return getFileName();
	}
}

package com.gallarel.dlog;

import com.gallarel.model.ShapeObject;

import java.awt.Frame;

/**
 * The picture fill dialog of a shape under the names some callers use: okPressed after it closes,
 * and apply to write the settings.
 */
public class ImageSelectDialog extends ShapeImageDialog {

	public boolean okPressed = false;

	public ImageSelectDialog(Frame owner, ShapeObject shape) {
		super(owner, shape);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		okPressed = success;
	}

	public void apply() {
		saveImageSettings();
	}
}

/*
 * Handles the Remove button. A plain image loses its crop: trimBounds becomes null and the panel
 * waits for a new one, which applyCrop treats as the whole image. An image with a type property
 * instead keeps a crop spanning the whole preview. Either way the four fields are reset to 0 with
 * their listeners muted.
 */
package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// clear crop rect
final class RemoveCropListener implements ActionListener {
	private CropImageDialog owner;

	RemoveCropListener(CropImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		if (owner.image.getPropertyValue("type") == null) {
			owner.trimBounds = null;

			owner.changed = true;
			owner.creating = false;
			owner.resizing = false;
			owner.reset = false;
			owner.imagePanel.newTrim = true;
		} else {
			// if shape set bounds to original bounds
			owner.trimBounds.x = 0;
			owner.trimBounds.y = 0;
			owner.trimBounds.width = owner.scaledImage.getWidth();
			owner.trimBounds.height = owner.scaledImage.getHeight();

			owner.cropX1 = 0;
			owner.cropY1 = 0;
			owner.cropX2 = owner.trimBounds.width;
			owner.cropY2 = owner.trimBounds.height;
			owner.cropWidth = owner.trimBounds.width;
			owner.cropHeight = owner.trimBounds.height;
			owner.aspectRatio = (double) owner.trimBounds.width / owner.trimBounds.height;
		}
		owner.viewX = 0;
		owner.viewY = 0;
		owner.viewWidth = 0;
		owner.viewHeight = 0;
		owner.updatingFields = true;
		owner.xField.setValue(owner.viewX);
		owner.yField.setValue(owner.viewY);
		owner.widthField.setValue(owner.viewWidth);
		owner.heightField.setValue(owner.viewHeight);
		owner.updatingFields = false;

		owner.centerPanel.repaint();
	}
}

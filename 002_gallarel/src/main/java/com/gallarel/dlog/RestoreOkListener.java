package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// OK: applies the crop
final class RestoreOkListener implements ActionListener {
	private CropImageDialog owner;

	RestoreOkListener(CropImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		// applyCrop hides the dialog itself. accept becomes true only if the crop was changed.
		owner.applyCrop();
	}
}

package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Cancel: hides the dialog
final class RestoreCancelListener implements ActionListener {
	private CropImageDialog owner;

	RestoreCancelListener(CropImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		// accept stays false, and nothing is written to the image here.
		owner.setVisible(false);
	}
}

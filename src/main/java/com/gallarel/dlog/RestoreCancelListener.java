package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Cancel: hides the dialog
final class RestoreCancelListener implements ActionListener {
	private CropImageDialog owner;
	private RestoreXmlDialog dialog;

	RestoreCancelListener(CropImageDialog owner) {
		this.owner = owner;
	}

	RestoreCancelListener(RestoreXmlDialog dlg) {
		this.dialog = dlg;
	}

	/**
	 * On a RestoreXmlDialog, Cancel clears both the result and the selection, so a caller reading
	 * them after the dialog closes sees nothing chosen.
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		if (this.dialog != null) {
			this.dialog.success = false;
			this.dialog.selection = null;
			this.dialog.setVisible(false);
			return;
		}
		// accept stays false, and nothing is written to the image here.
		owner.setVisible(false);
	}
}

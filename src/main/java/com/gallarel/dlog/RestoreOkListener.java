package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// OK: applies the crop
final class RestoreOkListener implements ActionListener {
	private CropImageDialog owner;
	private RestoreXmlDialog dialog;

	RestoreOkListener(CropImageDialog owner) {
		this.owner = owner;
	}

	RestoreOkListener(RestoreXmlDialog dlg) {
		this.dialog = dlg;
	}

	/**
	 * On a RestoreXmlDialog, OK counts as success only when something is selected. The dialog
	 * closes either way.
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		if (this.dialog != null) {
			if (this.dialog.selection != null) {
				this.dialog.success = true;
			} else {
				this.dialog.success = false;
			}
			this.dialog.setVisible(false);
			return;
		}
		// applyCrop hides the dialog itself. accept becomes true only if the crop was changed.
		owner.applyCrop();
	}
}

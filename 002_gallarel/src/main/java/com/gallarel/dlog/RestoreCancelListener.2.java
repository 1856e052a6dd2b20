package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreCancelListener implements ActionListener {
	private RestoreXmlDialog dialog;

	RestoreCancelListener(RestoreXmlDialog dlg) {
		this.dialog = dlg;
	}

	/**
	 * Cancel clears both the result and the selection, so a caller reading them after the dialog
	 * closes sees nothing chosen.
	 */
	public final void actionPerformed(ActionEvent e) {
		this.dialog.success = false;
		this.dialog.selection = null;
		this.dialog.setVisible(false);
	}
}

package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreOkListener implements ActionListener {
	private RestoreXmlDialog dialog;

	RestoreOkListener(RestoreXmlDialog dlg) {
		this.dialog = dlg;
	}

	/**
	 * OK counts as success only when something is selected. The dialog closes either way.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (this.dialog.selection != null) {
			this.dialog.success = true;
		} else {
			this.dialog.success = false;
		}
		this.dialog.setVisible(false);
	}
}

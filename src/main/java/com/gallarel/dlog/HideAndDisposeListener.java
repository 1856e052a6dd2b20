/*
 * Closes a ButtonDialog on any action event, first hiding it and then disposing its window
 * resources.
 */
package com.gallarel.dlog;

final class HideAndDisposeListener implements java.awt.event.ActionListener {
	private ButtonDialog dialog;

	HideAndDisposeListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(java.awt.event.ActionEvent actionevent) {
		dialog.setVisible(false);
		dialog.dispose();
	}
}

package com.gallarel.dlog;

final class FirstActionForwarder implements java.awt.event.ActionListener {
	private ButtonDialog dialog;

	FirstActionForwarder(ButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Passes each event and the dialog to ButtonDialog.access$000.
	 */
	public final void actionPerformed(java.awt.event.ActionEvent actionevent) {
		ButtonDialog.access$000(dialog, actionevent);
	}
}

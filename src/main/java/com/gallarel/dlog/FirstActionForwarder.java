package com.gallarel.dlog;

final class FirstActionForwarder implements java.awt.event.ActionListener {
	private ButtonDialog dialog;

	FirstActionForwarder(ButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Passes each event and the dialog to ButtonDialog.forwardFirstAction.
	 */
	public final void actionPerformed(java.awt.event.ActionEvent actionevent) {
		ButtonDialog.forwardFirstAction(dialog, actionevent);
	}
}

package com.gallarel.dlog;

final class SecondActionForwarder implements java.awt.event.ActionListener {
	private ButtonDialog dialog;

	SecondActionForwarder(ButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Passes each event and the dialog to ButtonDialog.forwardSecondAction.
	 */
	public final void actionPerformed(java.awt.event.ActionEvent actionevent) {
		ButtonDialog.forwardSecondAction(dialog, actionevent);
	}
}

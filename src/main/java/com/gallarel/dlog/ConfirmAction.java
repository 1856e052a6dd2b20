/*
 * Accepts an OptionDialog: it sets accepted before hiding it, then disposes it to free its window
 * resources.
 */
package com.gallarel.dlog;

final class ConfirmAction extends javax.swing.AbstractAction {
	private OptionDialog dialog;
		
	ConfirmAction(OptionDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void actionPerformed(java.awt.event.ActionEvent actionevent) {
		dialog.accepted = true;
		dialog.setVisible(false);
		dialog.dispose();
	}
}

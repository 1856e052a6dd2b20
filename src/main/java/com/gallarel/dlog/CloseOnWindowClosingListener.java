/*
 * Treats closing an OptionDialog's window from its frame as a cancel by calling its cancel method.
 */
package com.gallarel.dlog;

import java.awt.event.WindowEvent;

final class CloseOnWindowClosingListener extends java.awt.event.WindowAdapter {
	private OptionDialog dialog;

	CloseOnWindowClosingListener(OptionDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void windowClosing(WindowEvent windowevent) {
		dialog.cancel();
	}

}

/*
 * A check-box menu item labelled with an internal frame's title, read once at construction, which
 * keeps the frame for getFrame; the menu argument is not stored.
 */
package com.gallarel.framework.gallery;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;

/**
 * A check box menu item for an internal frame.
 */
final class InternalFrameMenuItem extends JCheckBoxMenuItem {

	private JInternalFrame frame;

	// -----------------------------------------------------------------
	public InternalFrameMenuItem(FrameMenu menu, JInternalFrame frame) {
		super(frame.getTitle());
		this.frame = frame;
	}

	// -----------------------------------------------------------------
	public final JInternalFrame getFrame() {
		return frame;
	}

}

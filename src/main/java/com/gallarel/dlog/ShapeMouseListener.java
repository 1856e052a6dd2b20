package com.gallarel.dlog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a shape in the shape chooser picks it and closes the chooser, like OK.
 */
final class ShapeMouseListener extends MouseAdapter {
	private ShapeChooserDialog dialog;

	ShapeMouseListener(ShapeChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			dialog.okButton.doClick();
		}
	}
}

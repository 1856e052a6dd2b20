package com.gallarel.mainwindow;

import com.bric.plaf.ShimmerUIEffect;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * A mouse listener that triggers the button shimmer effect on a mouse over of an enabled button.
 *
 */
final class ShimmerHoverListener extends MouseAdapter {
	@Override
	public final void mouseEntered(MouseEvent ev) {
		AbstractButton button = (AbstractButton) ev.getSource();
		// Disabled buttons get no shimmer. The event source must be an AbstractButton, or the cast
		// fails.
		if (button.isEnabled())
			ShimmerUIEffect.mouseListener.mouseEntered(ev);
	}
}

/*
 * Stand-in for the Bric button UIs (com.bric.plaf), not served by Maven Central. Written from what
 * the project's code uses: marks a row (or column) of buttons as one joined control, through the
 * segment position client properties the button UIs of this package paint by.
 */
package com.bric.plaf;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.ButtonUI;

public class ButtonCluster {
	private final AbstractButton[] buttons;

	/**
	 * @param orientation SwingConstants.HORIZONTAL (0) or VERTICAL (1)
	 * @param sameSize give every button the largest preferred size of them
	 */
	public ButtonCluster(AbstractButton[] buttons, int orientation, boolean sameSize) {
		this.buttons = buttons.clone();
		String property = orientation == SwingConstants.VERTICAL ? "JButton.segmentVerticalPosition"
				: "JButton.segmentHorizontalPosition";
		String first = orientation == SwingConstants.VERTICAL ? "top" : "left";
		String last = orientation == SwingConstants.VERTICAL ? "bottom" : "right";
		for (int i = 0; i < buttons.length; i++) {
			String position;
			if (buttons.length == 1) {
				position = "only";
			} else if (i == 0) {
				position = first;
			} else if (i == buttons.length - 1) {
				position = last;
			} else {
				position = "middle";
			}
			buttons[i].putClientProperty(property, position);
			buttons[i].repaint();
		}
		if (sameSize) {
			Dimension size = new Dimension();
			for (AbstractButton b : buttons) {
				Dimension d = b.getPreferredSize();
				size.width = Math.max(size.width, d.width);
				size.height = Math.max(size.height, d.height);
			}
			for (AbstractButton b : buttons) {
				b.setPreferredSize(new Dimension(size));
				b.setMinimumSize(new Dimension(size));
				b.setMaximumSize(new Dimension(size));
			}
		}
	}

	/**
	 * Gives each button the UI, then joins them.
	 */
	public static ButtonCluster install(AbstractButton[] buttons, int orientation, ButtonUI ui, boolean sameSize) {
		for (AbstractButton b : buttons) {
			b.setUI(ui);
		}
		return new ButtonCluster(buttons, orientation, sameSize);
	}
}

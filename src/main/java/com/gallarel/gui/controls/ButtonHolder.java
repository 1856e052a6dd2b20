package com.gallarel.gui.controls;

import javax.swing.JButton;

/**
 * Holds the button that a page of a wizard hands to the controls that work it.
 */
public class ButtonHolder {

	private final JButton button;

	public ButtonHolder(JButton button) {
		this.button = button;
	}

	public JButton getButton() {
		return button;
	}
}

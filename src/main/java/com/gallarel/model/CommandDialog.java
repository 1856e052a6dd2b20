package com.gallarel.model;

import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * A dialog offering up to five commands, each run from its own button through the command
 * listeners. Subclasses carry out the commands.
 */
public abstract class CommandDialog extends JDialog {

	public CommandDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * Makes the button for a command, 1 to 5, that runs it when pressed.
	 */
	protected JButton createCommandButton(String label, int command) {
		JButton button = new JButton(label);
		ActionListener listener;
		switch (command) {
		case 1: listener = new FirstCommandListener(this); break;
		case 2: listener = new SecondCommandListener(this); break;
		case 3: listener = new ThirdCommandListener(this); break;
		case 4: listener = new FourthCommandListener(this); break;
		default: listener = new FifthCommandListener(this); break;
		}
		button.addActionListener(listener);
		return button;
	}

	public abstract void performFirstCommand();

	public abstract void performSecondCommand();

	public abstract void performThirdCommand();

	public abstract void performFourthCommand();

	public abstract void performFifthCommand();
}

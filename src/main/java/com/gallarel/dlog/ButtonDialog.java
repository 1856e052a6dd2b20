package com.gallarel.dlog;

import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog that shows a piece of content with two command buttons and a Close button. Each
 * command button hands its event to the dialog through the forwarders (firstAction, secondAction),
 * which subclasses carry out; Close hides the dialog and disposes of it.
 */
public abstract class ButtonDialog extends JDialog {

	public ButtonDialog(Frame owner, String title, Component content, String firstLabel, String secondLabel) {
		super(owner, title, true);
		JButton firstButton = new JButton(firstLabel);
		firstButton.addActionListener(new FirstActionForwarder(this));
		JButton secondButton = new JButton(secondLabel);
		secondButton.addActionListener(new SecondActionForwarder(this));
		JButton closeButton = new JButton(Res.get("Close"));
		closeButton.addActionListener(new HideAndDisposeListener(this));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(firstButton);
		buttons.add(secondButton);
		buttons.add(closeButton);

		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	protected abstract void firstAction(ActionEvent e);

	protected abstract void secondAction(ActionEvent e);

	static void forwardFirstAction(ButtonDialog dialog, ActionEvent e) {
		dialog.firstAction(e);
	}

	static void forwardSecondAction(ButtonDialog dialog, ActionEvent e) {
		dialog.secondAction(e);
	}
}

/*
 * Builds a modal OK/Cancel dialog centred on its owner. setVisible(true) blocks until a button
 * hides the dialog, and then the caller reads confirmed.
 */
package com.gallarel.book;

import com.gallarel.util.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal question with OK and Cancel; confirmed is set when the dialog is left with OK.
 */
class ConfirmDialog
extends JDialog
{
boolean confirmed = false;

ConfirmDialog(Frame owner, String title, String message)
{
	super(owner, title, true);
	JPanel content = new JPanel(new BorderLayout(0, 10));
	content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	content.add(new JLabel(message), BorderLayout.CENTER);
	JButton okButton = new JButton(Messages.get("OK"));
	okButton.addActionListener(new DialogCloseListener(this));
	JButton cancelButton = new JButton(Messages.get("Cancel"));
	cancelButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Clearing the flag means that showing the dialog again does not keep an earlier OK.
			confirmed = false;
			setVisible(false);
		}
	});
	JPanel buttons = new JPanel();
	buttons.add(cancelButton);
	buttons.add(okButton);
	content.add(buttons, BorderLayout.SOUTH);
	setContentPane(content);
	// Packing first gives the dialog its final size, so setLocationRelativeTo centres it
	// correctly.
	pack();
	setLocationRelativeTo(owner);
}
}

package com.gallarel.dlog;

import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog that shows a piece of content with OK and Cancel. OK sets accepted before the
 * dialog closes; Cancel and closing the window leave it false. Callers show the dialog, then read
 * accepted.
 */
public class OptionDialog extends JDialog {

	public boolean accepted = false;

	public OptionDialog(Frame owner, String title, Component content) {
		super(owner, title, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new CloseOnWindowClosingListener(this));

		JButton okButton = new JButton(new ConfirmAction(this));
		okButton.setText(Res.get("OK"));
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getRootPane().setDefaultButton(okButton);

		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	final void cancel() {
		accepted = false;
		setVisible(false);
		dispose();
	}
}

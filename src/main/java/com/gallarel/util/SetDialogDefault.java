package com.gallarel.util;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Sets up a dialog's keys: Escape closes the dialog as its close box does, and Enter presses the
 * default button when one is given.
 */
public class SetDialogDefault
{
	public SetDialogDefault(final JDialog dialog)
	{
		this(dialog, null);
	}

	public SetDialogDefault(final JDialog dialog, JButton defaultButton)
	{
		if (defaultButton != null)
			dialog.getRootPane().setDefaultButton(defaultButton);
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
		dialog.getRootPane().getActionMap().put("closeDialog", new AbstractAction() {
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}

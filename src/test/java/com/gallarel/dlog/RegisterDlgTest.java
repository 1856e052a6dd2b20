package com.gallarel.dlog;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.gallarel.framework.Builder;

/** Help > Register as the program opens it, in trial mode. */
public class RegisterDlgTest {

	private static JFormattedTextField keyField(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JFormattedTextField && ((JFormattedTextField) k).getColumns() == 15)
				return (JFormattedTextField) k;
			if (k instanceof Container && keyField((Container) k) != null)
				return keyField((Container) k);
		}
		return null;
	}

	@Test
	public void productKeyFieldShowsItsFifteenColumns() throws Exception {
		Builder.setRunTypeFromProductKey(false);
		RegisterDlg[] dlg = new RegisterDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = new RegisterDlg(null, false);
			dlg[0].setVisible(true);
		});
		// the trial label asks for more height once it wraps at its width; the dialog is laid out again
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {
			JFormattedTextField key = keyField(dlg[0].getContentPane());
			assertTrue(key.getWidth() + " px", key.getWidth() >= key.getPreferredSize().width);
			dlg[0].dispose();
		});
	}
}

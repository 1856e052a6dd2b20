/*
 * Opens the print setup dialog, owned by the dialog that holds the button that fired the action
 * when there is one.
 */
package com.gallarel.actions;

import com.gallarel.dlog.PrintWizardDialog;
import com.gallarel.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Opens the print setup dialog.
 */
public class PrintSetupAction extends AbstractAppAction {
	@InjectedResource(key = "MB_selectPrinter")
	private ImageIcon printerIcon;
	private ActionEvent actionEvent;

	public PrintSetupAction() {
		super(Messages.getString("dialog.print.button.printer"));
		ResourceInjector.get("images").inject(this);
		putValue(SMALL_ICON, printerIcon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Stored before the call to super so that execute can read the event's source.
		actionEvent = e;
		super.actionPerformed(e);
	}

	@Override
	public final int execute() {
		JComponent button = (JComponent) actionEvent.getSource();
		// Outside a dialog the print setup dialog gets a null owner.
		if (button.getTopLevelAncestor() instanceof JDialog) {
			PrintWizardDialog.showPrintDialog((JDialog) button
					.getTopLevelAncestor());
		} else {
			PrintWizardDialog.showPrintDialog(null);
		}
		return 0;
	}
}

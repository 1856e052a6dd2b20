/*
 * Opens the printer setup dialog, except in the limited trial run mode, where it only opens
 * registration.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.licensing.ProductKey;
import com.gallarel.printing.PrintWorker;
import com.gallarel.util.Res;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Opens the printer setup dialog.
 */
public class WindowsPrinterSetupAction extends ApplicationAction {
	@InjectedResource(key = "MB_selectPrinter")
	private ImageIcon			printerIcon;

	public WindowsPrinterSetupAction() {
		super(Res.get("dialog.print.button.printer"));
		ResourceInjector.get("images").inject(this);
		putValue(Action.SMALL_ICON, printerIcon);
	}

	public int doAction() {
		// Free trial version Print->Properties just returns to
		// register.
		if (Builder.getRunMode() == ProductKey.APP_TYPES.TRIAL
				&& FeatureMap.getInstance().get("LimitedTrial")) {
			Builder.mainDialog.getCommander().doRegister();
		} else {
			// The event source must be a JComponent; its top-level window becomes the setup
			// dialog's owner only if that window is a JDialog.
			JComponent source = (JComponent) event.getSource();
			if ((source.getTopLevelAncestor()) instanceof JDialog) {
				PrintWorker.vistaPrinterSetup((JDialog) source.getTopLevelAncestor());
			} else {
				// Any other top-level window means the setup dialog is opened with no owner.
				PrintWorker.vistaPrinterSetup(null);
			}
		}
		return 0;
	}

}

package com.gallarel.dlog;

import com.install4j.api.Util;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.Component;
import java.io.IOException;

/**
 * Launches a Windows dialog containing the printer properties. On 64-bit Windows Vista, we don't wait for
 * the printer dialog to be closed. 
 */
final class PrinterPropertiesWorker extends SwingWorkerVariant {

	/**
	 * The worker reads and replaces this dialog's printerProcess.
	 */
	private PrinterSelectionDialog dialog;

	PrinterPropertiesWorker(PrinterSelectionDialog dialog, Component parent) {
		super(parent);
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see com.gallarel.util.SwingWorkerVariant#doNonUILogic()
	 */
	@Override
	protected final void doNonUILogic() {
		// Destroy any old printer properties dialog
		if (dialog.printerProcess != null) 
			dialog.printerProcess.destroy();
		// Get the selected printer label
		String selectedName = (String) dialog.printerComboBox.getSelectedItem();
		// Any previous properties window is destroyed above so only one runs. Its reference is
		// overwritten below.
		try {
			// The selected printer name is placed in quotes after /n.
			dialog.printerProcess = Runtime.getRuntime().exec("rundll32 printui.dll,PrintUIEntry /e /n\"" + selectedName + "\"");
			// On 64-bit Windows Vista, don't wait for the properties dialog to be closed.
			if (Util.isWindowsVista())
				if (dialog.architecture.contentEquals("AMD64")) 
					return;
			// This blocks the background thread until the properties window closes.
			try {
				dialog.printerProcess.waitFor();
			} catch (InterruptedException e) {
				// An interruption is only logged; the process is left running.
				ErrorHandler.logError(e);
			}
		} catch (IOException e) {
			// A failed launch is reported through ErrorHandler.
			ErrorHandler.handleError(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.gallarel.util.SwingWorkerVariant#doUIUpdateLogic()
	 */
	@Override
	protected final void doUIUpdateLogic() throws RuntimeException {
	}

}

package com.gallarel.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for the third command and forwards it to its dialog
 */
final class ThirdCommandListener implements ActionListener {
    /**
     * The dialog to which this <code>ActionListener</code> responds
     */
    private CommandDialog dialog;

    /**
     * Creates a new listener for the specified dialog box
     * 
     * @param dialog
     *            the dialog to which the listener responds
     */
    ThirdCommandListener(CommandDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Invoked when the action occurs. This simply forwards the request to the dialog
     * 
     * @param ev
     *            the emitted action event
     */
    public final void actionPerformed(ActionEvent ev) {
        // The event details are ignored. Each action runs the dialog's third command, so the
        // dialog given at construction must not be null.
        dialog.performThirdCommand();
    }
}

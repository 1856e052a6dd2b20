package com.gallarel.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for the first command and forwards it to its dialog
 */
final class FirstCommandListener implements ActionListener {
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
    FirstCommandListener(CommandDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Invoked when the action occurs. This simply forwards the request to the dialog
     * 
     * @param ev
     *            the emitted action event
     */
    public final void actionPerformed(ActionEvent ev) {
        // The event details are ignored. Any action from the source runs the dialog's first
        // command, so the dialog passed in must not be null.
        dialog.performFirstCommand();
    }
}

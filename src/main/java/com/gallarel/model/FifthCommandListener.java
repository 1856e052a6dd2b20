package com.gallarel.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for the fifth command and forwards it to its dialog
 */
final class FifthCommandListener implements ActionListener {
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
    FifthCommandListener(CommandDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Invoked when the action occurs. This simply forwards the request to the dialog
     * 
     * @param ev
     *            the emitted action event
     */
    public final void actionPerformed(ActionEvent ev) {
        // The event details are ignored. Any action runs the dialog's fifth command, so the dialog
        // passed to the constructor must not be null.
        dialog.performFifthCommand();
    }
}

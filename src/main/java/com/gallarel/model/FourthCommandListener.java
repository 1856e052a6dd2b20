package com.gallarel.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for the fourth command and forwards it to its dialog
 */
final class FourthCommandListener implements ActionListener {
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
    FourthCommandListener(CommandDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Invoked when the action occurs. This simply forwards the request to the dialog
     * 
     * @param ev
     *            the emitted action event
     */
    public final void actionPerformed(ActionEvent ev) {
        // The event itself is not inspected. Every action triggers the dialog's fourth command, so
        // a non-null dialog must be supplied on construction.
        dialog.performFourthCommand();
    }
}

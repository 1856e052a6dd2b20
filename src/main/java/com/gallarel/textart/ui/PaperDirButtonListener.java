package com.gallarel.textart.ui;

import com.gallarel.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to the paper directory action
 */
final class PaperDirButtonListener implements ActionListener {
    /**
     * background panel
     */
    private BackgroundPanel panel;

    /**
     * Constructs the background paper directory button listener
     *
     * @param panel the background panel
     */
    PaperDirButtonListener(BackgroundPanel panel) {
        this.panel = panel;
    }

    /**
     * Passes the event and the configured paper directory to the background
     * panel
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {
        // The directory comes from the Messages key Dir_Paper, read on each click; the event is
        // passed through unchanged.
        panel.changeDirectory(evt, Messages.getString("Dir_Paper"));
    }
}

package com.gallarel.textart.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to the reset action
 */
final class ResetListener implements java.awt.event.ActionListener {
    /**
     * background panel
     */
    private BackgroundPanel panel;

    /**
     * Constructs the background reset button listener
     *
     * @param panel the background panel
     */
    ResetListener(BackgroundPanel panel) {
        this.panel = panel;
    }

    /**
     * Resets the background panel
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {
        // reset is static, so the call is not bound to the panel this listener was built with.
        BackgroundPanel.reset();
    }
}

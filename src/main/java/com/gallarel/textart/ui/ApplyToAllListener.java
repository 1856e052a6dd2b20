package com.gallarel.textart.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to the background panel's apply-to-all button
 */
final class ApplyToAllListener implements ActionListener {
    /**
     * background panel
     */
    private BackgroundPanel panel;

    /**
     * Constructs the apply-to-all button listener
     *
     * @param panel the background panel
     */
    ApplyToAllListener(BackgroundPanel panel) {
        this.panel = panel;
    }

    /**
     * Lets the background panel give the current page's background to every page
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {
        panel.applyToAll();
    }
}

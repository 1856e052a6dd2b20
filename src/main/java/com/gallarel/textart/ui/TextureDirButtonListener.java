package com.gallarel.textart.ui;

import com.gallarel.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to the texture directory action
 */
final class TextureDirButtonListener implements ActionListener {
    /**
     * background panel
     */
    private BackgroundPanel panel;

    /**
     * Constructs the background texture directory button listener
     *
     * @param panel the background panel
     */
    TextureDirButtonListener(BackgroundPanel panel) {
        this.panel = panel;
    }

    /**
     * Passes the event and the configured texture directory to the
     * background panel
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {
        // The directory comes from the Messages key Dir_Texture, read on each click; the event is
        // passed through unchanged.
        panel.changeDirectory(evt, Messages.getString("Dir_Texture"));
    }
}

package com.gallarel.textart.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to the photo box panel
 */
final class PhotoBoxButtonListener implements ActionListener {
    /**
     * The photo box panel object
     */
    private PhotoBoxPanel owner;

    /**
     * Constructs the photo box button listener
     *
     * @param panel the photo box panel
     */
    PhotoBoxButtonListener(PhotoBoxPanel panel) {
        super();
        owner = panel;       

    }

    /**
     * Lets the photo box panel perform its button action
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {
        // The event is not passed on, so every button wired to this listener triggers the same
        // panel action.
        owner.performButtonAction();
    }
}

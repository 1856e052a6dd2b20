package com.gallarel.textart.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to the photo box button by adding a photo box to the current page
 */
final class AddPhotoBoxListener implements ActionListener {
    /**
     * The photo box panel object
     */
    private PhotoBoxPanel owner;

    /**
     * Constructs the add photo box listener
     *
     * @param panel the photo box panel
     */
    AddPhotoBoxListener(PhotoBoxPanel panel) {
        owner = panel;
    }

    /**
     * Adds a centered photo box to the current page
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {
        PhotoBoxPanel.addPhotoBox(owner);
    }
}

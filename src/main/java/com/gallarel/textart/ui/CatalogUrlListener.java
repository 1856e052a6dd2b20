package com.gallarel.textart.ui;

import com.gallarel.slideshow.Browser;
import com.gallarel.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the configured catalog url
 */
final class CatalogUrlListener implements ActionListener {
    /**
     * Constructs catalog URL listener
     *
     * @param panel the background panel
     */
    CatalogUrlListener(BackgroundPanel panel) {
    }

    /**
     * Opens the configured catalog URL in the browser
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {
        // The URL comes from the Messages key CatalogURL at click time; the panel given to the
        // constructor is not kept.
        Browser.openUrl(Messages.getString("CatalogURL"));
    }
}

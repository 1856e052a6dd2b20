package com.gallarel.textart.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Responds to the photo list item selection
 */
final class ListSelectionHandler implements ListSelectionListener {
    /**
     * The photo box panel object
     */
    private PhotoBoxPanel owner;

    /**
     * Constructs the photo list selection handler
     *
     * @param photoBox the photo box panel
     */
    ListSelectionHandler(PhotoBoxPanel photoBox) {
        owner = photoBox;
    }

    /**
     * Passes the list selection change to the photo box panel
     *
     * @param evt the listSelectionEvent object
     */
    public final void valueChanged(ListSelectionEvent evt) {
        // Every selection event is forwarded, including those still marked as adjusting.
        owner.onSelectionChanged(evt);
    }
}

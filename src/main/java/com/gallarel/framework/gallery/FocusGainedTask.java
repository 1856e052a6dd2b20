package com.gallarel.framework.gallery;

import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Selects the zoom field's whole text once it has the focus, so typing replaces it.
 */
final class FocusGainedTask implements Runnable {

    private final FocusEvent event;

    FocusGainedTask(ZoomToolbar toolbar, FocusEvent event) {
        this.event = event;
    }

    public final void run() {
        ((JTextField) event.getSource()).selectAll();
    }
}

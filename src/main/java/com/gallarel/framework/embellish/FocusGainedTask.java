package com.gallarel.framework.embellish;

import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

/**
 * Selects the whole text of a panel's field that gained focus. It is run later on the event
 * queue, after the field's own focus handling, which would otherwise reset the selection.
 */
final class FocusGainedTask implements Runnable {
    private final FocusEvent event;

    /**
     * @param panel the panel that owns the field
     * @param event the focus event of the field
     */
    FocusGainedTask(final JComponent panel, final FocusEvent event) {
        this.event = event;
    }

    public void run() {
        ((JFormattedTextField) event.getSource()).selectAll();
    }
}

package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.embellish.TextArtControls;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Runs the add button's command of the text art editor later on the event queue, after the
 * button has finished its own handling, then selects the text of the new object for typing.
 */
final class BackgroundActionTask implements Runnable {
    private final TextArtControls controls;
    private final ActionEvent event;

    /**
     * @param listener the listener that made this task
     * @param controls the text art controls
     * @param event the add button's event
     */
    BackgroundActionTask(DialogOpenListener listener, TextArtControls controls, ActionEvent event) {
        this.controls = controls;
        this.event = event;
    }

    void execute() {
        SwingUtilities.invokeLater(this);
    }

    public void run() {
        ActionRegistry.instance.actionPerformed(event);
        controls.selectText();
    }
}

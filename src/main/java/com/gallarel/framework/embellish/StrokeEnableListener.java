package com.gallarel.framework.embellish;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the stroke options of the text art controls on or off with their check box.
 */
public final class StrokeEnableListener implements ItemListener {
    private final TextArtControls controls;

    public StrokeEnableListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void itemStateChanged(final ItemEvent e) {
        controls.enableStrokeControls(e.getStateChange() == ItemEvent.SELECTED);
    }
}

package com.gallarel.framework.embellish;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the bevel options of the text art controls on or off with their check box.
 */
public final class BevelEnableListener implements ItemListener {
    private final TextArtControls controls;

    public BevelEnableListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void itemStateChanged(final ItemEvent e) {
        controls.enableBevelControls(e.getStateChange() == ItemEvent.SELECTED);
    }
}

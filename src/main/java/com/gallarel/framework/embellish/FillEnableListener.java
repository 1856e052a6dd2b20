package com.gallarel.framework.embellish;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the fill options of the text art controls on or off with their check box.
 */
public final class FillEnableListener implements ItemListener {
    private final TextArtControls controls;

    public FillEnableListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void itemStateChanged(final ItemEvent e) {
        controls.enableFillControls(e.getStateChange() == ItemEvent.SELECTED);
    }
}

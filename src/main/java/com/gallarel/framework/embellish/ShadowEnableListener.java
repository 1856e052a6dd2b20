package com.gallarel.framework.embellish;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the shadow options of the text art controls on or off with their check box.
 */
public final class ShadowEnableListener implements ItemListener {
    private final TextArtControls controls;

    public ShadowEnableListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void itemStateChanged(final ItemEvent e) {
        controls.enableShadowControls(e.getStateChange() == ItemEvent.SELECTED);
    }
}

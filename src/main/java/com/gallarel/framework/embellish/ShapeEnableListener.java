package com.gallarel.framework.embellish;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the shape options of the text art controls on or off with their check box.
 */
public final class ShapeEnableListener implements ItemListener {
    private final TextArtControls controls;

    public ShapeEnableListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void itemStateChanged(final ItemEvent e) {
        controls.enableShapeControls(e.getStateChange() == ItemEvent.SELECTED);
    }
}

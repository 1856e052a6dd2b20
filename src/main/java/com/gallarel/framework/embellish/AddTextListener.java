package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Add button of the text art controls: the registry adds a new text art object for the button's
 * command, then the text of the new object is selected for typing.
 */
final class AddTextListener implements ActionListener {
    private final TextArtControls controls;

    AddTextListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void actionPerformed(final ActionEvent e) {
        ActionRegistry.instance.actionPerformed(e);
        controls.selectText();
    }
}

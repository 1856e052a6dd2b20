package com.gallarel.framework.embellish;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener of the number fields of the text art controls: Tab gives the focus back to the
 * main frame.
 */
public final class FieldKeyListener extends KeyAdapter {
    private final TextArtControls controls;

    public FieldKeyListener(final TextArtControls controls) {
        this.controls = controls;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB) {
            controls.host.getFrame().requestFocus();
        }
    }
}

package com.gallarel.framework.embellish;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * Key listener shared by the rotation and opacity fields of an edit panel. Tab moves the focus on
 * to the next control of the panel and Shift-Tab back to the previous one, also for fields whose
 * focus traversal keys are switched off.
 */
public final class ShortcutKeyListener extends KeyAdapter {

    /**
     * @param panel the edit panel that holds the fields
     */
    public ShortcutKeyListener(final JComponent panel) {
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB) {
            final Component field = (Component) e.getSource();
            if (e.isShiftDown()) {
                field.transferFocusBackward();
            } else {
                field.transferFocus();
            }
            e.consume();
        }
    }
}

package com.gallarel.framework.embellish;

import com.gallarel.util.UiUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Hover look of the colour buttons of the text art controls, which are drawn flat: while the
 * mouse is over an enabled button its content area (custom look) or border is shown.
 */
final class ButtonMouseHandler extends MouseAdapter {

    /**
     * @param controls the text art controls whose buttons this handles
     */
    ButtonMouseHandler(final TextArtControls controls) {
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        final AbstractButton button = (AbstractButton) e.getSource();
        if (button.isEnabled()) {
            show(button, true);
        }
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        show((AbstractButton) e.getSource(), false);
    }

    private static void show(final AbstractButton button, final boolean hover) {
        if (UiUtils.useCustomLook()) {
            button.setContentAreaFilled(hover);
        } else {
            button.setBorderPainted(hover);
        }
    }
}

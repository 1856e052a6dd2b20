package com.gallarel.framework.embellish;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

/**
 * Focus listener of the number fields of the text art controls. Gaining focus selects the text;
 * losing it commits the typed number and hands the field to the panel's action handler, as
 * pressing Enter does, which moves the field's slider to it.
 */
public final class FieldFocusListener implements FocusListener {
    private final TextArtControls controls;

    public FieldFocusListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void focusGained(final FocusEvent e) {
        SwingUtilities.invokeLater(new FocusGainedTask(controls, e));
    }

    public void focusLost(final FocusEvent e) {
        final JFormattedTextField field = (JFormattedTextField) e.getSource();
        try {
            field.commitEdit();
            field.postActionEvent();
        } catch (final ParseException exc) {
            // Text that is no number leaves the value and the slider as they were.
        }
    }
}

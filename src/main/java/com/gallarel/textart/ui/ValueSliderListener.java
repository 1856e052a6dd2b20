/*
 * Passes the line spacing spinner's current value to the shared value controller on each change
 * event, unless the controller reports it is busy.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.ValueController;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ValueSliderListener implements ChangeListener {
    private TextArtEditorPanel editor;

    ValueSliderListener(TextArtEditorPanel editor) {
        this.editor = editor;
    }

    public final void stateChanged(ChangeEvent ce) {
        if (!ValueController.instance.isBusy()) {

            // The cast requires the spinner to hold a Float; any other value type throws
            // ClassCastException.
            Float f = (Float) editor.lineSpacingSpinner.getValue();
            float val = f.floatValue();
            ValueController.instance.setValue(val);
        }
    }
}

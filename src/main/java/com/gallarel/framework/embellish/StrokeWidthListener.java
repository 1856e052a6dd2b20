package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the stroke width slider in its field and, once dragging ends, stores it as strokeWidth.
 */
public final class StrokeWidthListener implements ChangeListener {
    private final TextArtControls controls;

    public StrokeWidthListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void stateChanged(final ChangeEvent e) {
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        final JSlider slider = (JSlider) e.getSource();
        final int value = slider.getValue();
        controls.strokeWidthField.setValue(new Integer(value));
        // The model changes once dragging ends, so a drag makes one undo step.
        if (slider.getValueIsAdjusting()) {
            return;
        }
        controls.host.getUndoSupport().postEdit(new Undo_PropertyEdit(controls.target,
                "Stroke Width", "strokeWidth", controls.target.getPropertyValue("strokeWidth")));
        controls.target.setPropertyValue("strokeWidth", Double.toString(value));
        controls.target.getParentComponent().redraw = true;
        controls.host.setCommandStates();
        controls.host.getCanvas().refresh();
    }
}

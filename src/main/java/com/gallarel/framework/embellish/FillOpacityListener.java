package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the fill opacity slider in its field and, once dragging ends, stores the percent as the fraction fillOpacity.
 */
public final class FillOpacityListener implements ChangeListener {
    private final TextArtControls controls;

    public FillOpacityListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void stateChanged(final ChangeEvent e) {
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        final JSlider slider = (JSlider) e.getSource();
        final int value = slider.getValue();
        controls.fillOpacityField.setValue(new Integer(value));
        // The model changes once dragging ends, so a drag makes one undo step.
        if (slider.getValueIsAdjusting()) {
            return;
        }
        controls.host.getUndoSupport().postEdit(new Undo_PropertyEdit(controls.target,
                "Fill Opacity", "fillOpacity", controls.target.getPropertyValue("fillOpacity")));
        controls.target.setPropertyValue("fillOpacity", Float.toString(value / 100f));
        controls.target.getParentComponent().redraw = true;
        controls.host.setCommandStates();
        controls.host.getCanvas().refresh();
    }
}

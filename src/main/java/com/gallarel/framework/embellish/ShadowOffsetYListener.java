package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stores the vertical shadow offset spinner as offsety, with an undo edit.
 */
public final class ShadowOffsetYListener implements ChangeListener {
    private final TextArtControls controls;

    public ShadowOffsetYListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void stateChanged(final ChangeEvent e) {
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        final int value = ((Number) controls.shadowOffsetYSpinner.getValue()).intValue();
        controls.host.getUndoSupport().postEdit(new Undo_PropertyEdit(controls.target,
                "Shadow Offset Y", "offsety", controls.target.getPropertyValue("offsety")));
        controls.target.setPropertyValueInt("offsety", value);
        controls.target.getParentComponent().redraw = true;
        controls.host.setCommandStates();
        controls.host.getCanvas().refresh();
    }
}

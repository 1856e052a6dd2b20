package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stores the horizontal shadow offset spinner as offsetx, with an undo edit.
 */
public final class ShadowOffsetXListener implements ChangeListener {
    private final TextArtControls controls;

    public ShadowOffsetXListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void stateChanged(final ChangeEvent e) {
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        final int value = ((Number) controls.shadowOffsetXSpinner.getValue()).intValue();
        controls.host.getUndoSupport().postEdit(new Undo_PropertyEdit(controls.target,
                "Shadow Offset X", "offsetx", controls.target.getPropertyValue("offsetx")));
        controls.target.setPropertyValueInt("offsetx", value);
        controls.target.getParentComponent().redraw = true;
        controls.host.setCommandStates();
        controls.host.getCanvas().refresh();
    }
}

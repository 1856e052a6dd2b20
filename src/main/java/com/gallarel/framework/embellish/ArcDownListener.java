package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the pressed state of the arc down button as shapeArcDown, with an undo edit.
 */
final class ArcDownListener implements ActionListener {
    private final TextArtControls controls;

    ArcDownListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void actionPerformed(final ActionEvent e) {
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        final boolean down = controls.arcDownButton.isSelected();
        controls.host.getUndoSupport().postEdit(new Undo_PropertyEdit(controls.target,
                "Arc Down", "shapeArcDown", !down));
        controls.target.setPropertyValueBoolean("shapeArcDown", down);
        controls.target.getParentComponent().redraw = true;
        controls.host.setCommandStates();
        controls.host.getCanvas().refresh();
    }
}

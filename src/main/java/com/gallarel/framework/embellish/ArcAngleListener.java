package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the arc angle slider in its field and, once dragging ends, stores it in hundredths as shapeArcAngle (150 becomes 1.5), never as 0.
 */
public final class ArcAngleListener implements ChangeListener {
    private final TextArtControls controls;

    public ArcAngleListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void stateChanged(final ChangeEvent e) {
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        final JSlider slider = (JSlider) e.getSource();
        int value = slider.getValue();
        // The lowest mark reads 1, so 0 is raised to 1.
        if (value == 0) {
            value = 1;
        }
        controls.arcAngleField.setValue(new Integer(value));
        // The model changes once dragging ends, so a drag makes one undo step.
        if (slider.getValueIsAdjusting()) {
            return;
        }
        controls.host.getUndoSupport().postEdit(new Undo_PropertyEdit(controls.target,
                "Arc Angle", "shapeArcAngle", controls.target.getPropertyValue("shapeArcAngle")));
        controls.target.setPropertyValue("shapeArcAngle", Float.toString(value / 100f));
        controls.target.getParentComponent().redraw = true;
        controls.host.setCommandStates();
        controls.host.getCanvas().refresh();
    }
}

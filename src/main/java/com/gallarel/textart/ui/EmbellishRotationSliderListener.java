package com.gallarel.textart.ui;

import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.framework.AppContext;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EmbellishRotationSliderListener implements ChangeListener {
    private ImageEditPanel owner;

    EmbellishRotationSliderListener(ImageEditPanel owner) {
        this.owner = owner;
    }

    public final void stateChanged(ChangeEvent event) {
        JSlider source = (JSlider) event.getSource();
        int value = source.getValue();
        // Only the field update is skipped while owner.updating is set. The commit below runs
        // regardless, so a differing value is still posted as an edit.
        if ( !owner.updating ) {
            owner.rotationField.setText(String.valueOf(value));
        }

        // Commits only once the drag ends; intermediate values only touch the field. The old
        // rotation is read before setRotation so the undo edit keeps it.
        if ( !source.getValueIsAdjusting() ) {
            int rotation;
            if (value != (rotation = owner.embellish.getPropertyValueInt("rotation"))) {
                AppContext.getUndoSupport().postEdit(new Undo_Rotation(owner.embellish, rotation));
                owner.embellish.setRotation(value);
                owner.embellish.getParentComponent().redraw = true;
                AppContext.getInstance().refresh();
                AppContext.refresh();
            }
        }

    }
}

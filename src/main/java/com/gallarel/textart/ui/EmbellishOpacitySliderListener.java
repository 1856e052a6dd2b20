/*
 * Passes an ImageEditPanel opacity slider's changes on. While the panel is not updating, it copies
 * the slider's integer into opacityField on every change. When the drag ends, it turns the value
 * into a 0–1 fraction, posts an undo edit, applies the fraction to the embellish, flags the parent
 * for redraw and refreshes the application.
 */
package com.gallarel.textart.ui;

import com.gallarel.textart.edits.OpacityEdit;
import com.gallarel.framework.AppContext;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EmbellishOpacitySliderListener implements ChangeListener {
    private ImageEditPanel owner;

    EmbellishOpacitySliderListener(ImageEditPanel owner) {
        this.owner = owner;
    }

    public final void stateChanged(ChangeEvent event) {
        JSlider source = (JSlider) event.getSource();
        int value = source.getValue();
        if ( !owner.updating ) {
            owner.opacityField.setText(String.valueOf(value));
            if (!source.getValueIsAdjusting()) {
                float opacity;
                // Slider 75 gives 0.75F. If the embellish already holds 0.75, nothing is posted,
                // so letting go at the same value adds no undo step.
                if ((opacity = value / 100.0F) != owner.embellish.opacity) {
                    // The argument is read before adjustOpacity runs, so the edit holds the previous
                    // opacity.
                    AppContext.getUndoSupport().postEdit(new OpacityEdit(owner.embellish, owner.embellish.opacity));
                    owner.embellish.adjustOpacity(opacity);
                    owner.embellish.getParentComponent().redraw = true;
                    AppContext.getInstance().refresh();
                    AppContext.refresh();
                }
            }
        }
    }
}

package com.gallarel.textart.ui;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.ValueController;
import com.gallarel.textart.edits.OpacityEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The image opacity slider listener class
 */
final class ImageOpacitySliderListener implements ChangeListener {
    /**
     * the text art editor panel
     */
    private TextArtEditorPanel editor;

    /**
     * Constructs the image opacity slider listener
     *
     * @param editor the text art editor panel
     */
    ImageOpacitySliderListener(TextArtEditorPanel editor) {
        this.editor = editor;
    }

    /**
     * Responds to the image opacity slider state change
     *
     * @param e the changeEvent object
     */
    public final void stateChanged(ChangeEvent e) {
        if (!ValueController.instance.isBusy()) {
            JSlider slider = (JSlider) e.getSource();
            int val = slider.getValue();
            // The field follows every tick, even while the user is still dragging.
            editor.opacityField.setText(String.valueOf(val));
            /*
              * apply the change only once the slider is no longer adjusting
              */
            if (!slider.getValueIsAdjusting()) {
                // The old value is read before the new one is written, so the OpacityEdit can
                // restore it.
                float oldValue = (float) editor.target.getPropertyValueDouble("imageopacity");


                // An unset property counts as fully opaque, 1.
                if (editor.target.getPropertyValue("imageopacity") == null)
                    oldValue = 1;
                AppContext.instance.getUndoSupport().postEdit(
                        new OpacityEdit(editor.target, oldValue));
                // The slider works in percent; 75 is stored as 0.75.
                editor.target.setPropertyValueDouble("imageopacity", val / 100.0f);
                // The owner is marked for redraw, then the canvas is refreshed before the view is
                // updated.
                editor.target.getParentComponent().redraw = true;
                AppContext.instance.getCanvas()
                        .refresh();
                AppContext.instance.refresh();
            }
        }
    }
}

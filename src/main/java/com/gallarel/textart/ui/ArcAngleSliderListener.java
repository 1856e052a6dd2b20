package com.gallarel.textart.ui;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.ValueController;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Responds to the arc angle slider state change
 */
final class ArcAngleSliderListener implements ChangeListener {
    /**
     * the text art editor panel
     */
    private TextArtEditorPanel editor;

    /**
     * Constructs the arc angle slider listener
     *
     * @param editor the text art editor panel
     */
    ArcAngleSliderListener(TextArtEditorPanel editor) {
        this.editor = editor;
    }

    /**
     * Responds to the arc angle slider state change
     *
     * @param e the changeEvent object
     */
    public final void stateChanged(ChangeEvent e) {
        if (!ValueController.instance.isBusy()) {
            JSlider slider = (JSlider) e.getSource();
            int val = slider.getValue();
            // Zero is raised to 1, so the stored angle is never 0 and the field shows the raised
            // value.
            if (val == 0) {
                val = 1;
            }
            editor.arcAngleField.setText(String.valueOf(val));
            // The field updates on every tick; the property, undo edit and repaint happen only
            // once dragging ends.
            if (!slider.getValueIsAdjusting()) {
                // The old value is read before the new one is written and is passed to the edit as
                // a string.
                float oldValue = (float) editor.target
                        .getPropertyValueDouble("shapeArcAngle");
                AppContext.instance.getUndoSupport().postEdit(
                        new Undo_PropertyEdit(editor.target, "Arc Angle",
                                "shapeArcAngle", Float.toString(oldValue)));
                // Stored as hundredths of the slider value: 150 becomes 1.5.
                editor.target.setPropertyValueDouble("shapeArcAngle",
                        val / 100.0f);
                editor.target.getParentComponent().redraw = true;
                AppContext.instance.getCanvas()
                        .refresh();
                AppContext.instance.refresh();
            }
        }
    }
}

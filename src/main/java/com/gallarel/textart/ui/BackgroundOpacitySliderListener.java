package com.gallarel.textart.ui;

import com.gallarel.framework.AppContext;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.textart.edits.OpacityEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applies the background opacity slider to the current page's background as an undoable edit.
 */
final class BackgroundOpacitySliderListener implements ChangeListener {
    /**
     * background panel
     */
    private BackgroundPanel panel;

    /**
     * Constructs the background opacity slider listener
     *
     * @param panel the background panel
     */
    BackgroundOpacitySliderListener(BackgroundPanel panel) {
        this.panel = panel;
    }

    /**
     * Responds to the background opacity slider state change
     *
     * @param e the changeEvent object
     */
    public final void stateChanged(ChangeEvent e) {
        // Skipped while the panel flags itself as updating.
        if (!panel.updating) {
            JSlider slider = (JSlider) e.getSource();
            int val = slider.getValue();
            // The field tracks every tick; the model changes only once dragging ends.
            panel.opacityField.setText(String.valueOf(val));

            if (!slider.getValueIsAdjusting()) {
                ProjectComponent page = AppContext.instance.getCanvas().getCurrentRendering();
                BackgroundObject target = page.getBackgroundObject();
                // Percent to fraction: 40 becomes 0.4.
                float floatVal = (float) val / 100;
                // Nothing happens when the page has no background or the value equals the
                // background's opacity field, so no edit is posted.
                if ((target == null)
                        || (floatVal == target.opacity))
                    return;

                float oldValue = (float) target.getPropertyValueDouble("imageopacity");
                // An unset property counts as fully opaque, 1.
                if (target.getPropertyValue("imageopacity") == null)
                    oldValue = 1;
                AppContext.instance.getUndoSupport().postEdit(
                        new OpacityEdit(target, oldValue));
                // Sets the property and the opacity the background draws with.
                target.adjustOpacity(floatVal);
                // Only pages that are Page instances carry the redraw flag.
                if (page instanceof Page)
                    ((Page) page).redraw = true;

                AppContext.instance.getCanvas()
                        .refresh();
                AppContext.instance.refresh();
            }
        }
    }
}

package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppContext;
import com.gallarel.textart.edits.OpacityEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pushes opacity slider changes into the selected element as undoable edits.
 */
final class OpacitySliderListener implements ChangeListener {
   private TextPanel panel;

   OpacitySliderListener(TextPanel panel) {
      this.panel = panel;
   }

   public final void stateChanged(ChangeEvent event) {
      // Does nothing while ActionRegistry reports an update, so setting the slider from the model
      // posts no edit.
      if(!ActionRegistry.instance.isUpdating()) {
         JSlider source = (JSlider)event.getSource();
         int value = source.getValue();
         // The field follows every drag step; the model changes only when the drag ends.
         this.panel.opacityField.setText(String.valueOf(value));
         if(!source.getValueIsAdjusting()) {
            float previousOpacity = (float)this.panel.selectedElement.getDoubleProperty("imageopacity");
            // With no stored opacity, undo restores full opacity, 1.0.
            if(this.panel.selectedElement.getProperty("imageopacity") == null) {
               previousOpacity = 1.0F;
            }

            // An edit is posted even when the value equals the stored one.
            AppContext.instance.getUndoSupport().postEdit(new OpacityEdit(this.panel.selectedElement, previousOpacity));
            // Slider 75 becomes 0.75.
            this.panel.selectedElement.setFloatProperty("imageopacity", value / 100.0F);
            this.panel.selectedElement.getPage().modified = true;
            AppContext.instance.getPageView().refresh();
            AppContext.instance.documentChanged();
         }
      }

   }
}

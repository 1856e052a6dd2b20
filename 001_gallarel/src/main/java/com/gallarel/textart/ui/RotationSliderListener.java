package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppContext;
import com.gallarel.textart.edits.RotationEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pushes rotation slider changes into the selected element as undoable edits.
 */
final class RotationSliderListener implements ChangeListener {
   private TextPanel panel;

   RotationSliderListener(TextPanel panel) {
      this.panel = panel;
   }

   public final void stateChanged(ChangeEvent event) {
      if(!ActionRegistry.instance.isUpdating()) {
         JSlider source = (JSlider)event.getSource();
         int value = source.getValue();
         this.panel.rotationField.setText(String.valueOf(value));
         // Only the final value of a drag is applied, giving one undo step per drag.
         if(!source.getValueIsAdjusting()) {
            int previousRotation = this.panel.selectedElement.getIntProperty("rotation");
            // Releasing on the unchanged angle posts no edit.
            if(value != previousRotation) {
               AppContext.instance.getUndoSupport().postEdit(new RotationEdit(this.panel.selectedElement, previousRotation));
               this.panel.selectedElement.setRotation(value);
               // The transform is rebuilt after the angle changes and before the view refreshes.
               this.panel.selectedElement.updateTransform();
               this.panel.selectedElement.getPage().modified = true;
               AppContext.instance.getPageView().refresh();
               AppContext.instance.documentChanged();
            }
         }
      }

   }
}

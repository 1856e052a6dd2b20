/*
 * Keeps a rotation slider and its text field in step and applies the angle to the selected element
 * of either a TextPanel or an ImageEditToolbar, depending on which constructor was used. The field
 * follows every move, while the element changes only when the drag ends.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppContext;
import com.gallarel.model.PageObject;
import com.gallarel.ui.undo.Undo_Rotation;

import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RotationSliderListener implements ChangeListener {
   private TextPanel panel;
   private ImageEditToolbar toolbar;

   RotationSliderListener(TextPanel panel) {
      this.panel = panel;
   }

   // The image toolbar's sliders edit its selected element the same way; its own updating flag
   // is set while it loads an element.
   RotationSliderListener(ImageEditToolbar toolbar) {
      this.toolbar = toolbar;
   }

   public final void stateChanged(ChangeEvent event) {
      if(!ActionRegistry.instance.isUpdating() && (toolbar == null || !toolbar.updating)) {
         JFormattedTextField rotationField = panel != null ? panel.rotationField : toolbar.rotationField;
         PageObject selectedElement = panel != null ? panel.selectedElement : toolbar.selectedElement;
         JSlider source = (JSlider)event.getSource();
         int value = source.getValue();
         rotationField.setText(String.valueOf(value));
         if(!source.getValueIsAdjusting()) {
            // The slider value is stored as is, with no scaling, so it is compared directly with
            // the current rotation property.
            int previousRotation = selectedElement.getPropertyValueInt("rotation");
            // Releasing at the current angle, for example 45 over 45, posts no undo edit and
            // causes no redraw.
            if(value != previousRotation) {
               // The undo edit takes the old angle before setRotation overwrites it.
               AppContext.instance.getUndoSupport().postEdit(new Undo_Rotation(selectedElement, previousRotation));
               selectedElement.setRotation(value);
               // The rotated bounds are rebuilt after the angle changes and before the view refreshes.
               selectedElement.resetRotatedBounds();
               selectedElement.getParentComponent().redraw = true;
               AppContext.instance.getCanvas().refresh();
               AppContext.instance.setProjectDirty();
            }
         }
      }

   }
}

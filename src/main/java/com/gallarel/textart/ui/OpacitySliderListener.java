/*
 * Keeps an opacity slider and its text field in step and writes the chosen opacity to the selected
 * element as an undoable edit. It serves either a TextPanel or an ImageEditToolbar. Each
 * constructor sets exactly one of the two fields, and the code checks which one is null to decide
 * where the field and the element come from.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppContext;
import com.gallarel.model.PageObject;
import com.gallarel.textart.edits.OpacityEdit;

import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class OpacitySliderListener implements ChangeListener {
   private TextPanel panel;
   private ImageEditToolbar toolbar;

   OpacitySliderListener(TextPanel panel) {
      this.panel = panel;
   }

   // The image toolbar's sliders edit its selected element the same way; its own updating flag
   // is set while it loads an element.
   OpacitySliderListener(ImageEditToolbar toolbar) {
      this.toolbar = toolbar;
   }

   public final void stateChanged(ChangeEvent event) {
      if(!ActionRegistry.instance.isUpdating() && (toolbar == null || !toolbar.updating)) {
         JFormattedTextField opacityField = panel != null ? panel.opacityField : toolbar.opacityField;
         PageObject selectedElement = panel != null ? panel.selectedElement : toolbar.selectedElement;
         JSlider source = (JSlider)event.getSource();
         int value = source.getValue();
         opacityField.setText(String.valueOf(value));
         // The text follows every drag step, but the property is written only on release, so one
         // drag produces one undo entry.
         if(!source.getValueIsAdjusting()) {
            // A missing property counts as full opacity, so the undo edit restores 1.0 and not
            // whatever the double getter returns.
            float previousOpacity = (float)selectedElement.getPropertyValueDouble("imageopacity");
            if(selectedElement.getPropertyValue("imageopacity") == null) {
               previousOpacity = 1.0F;
            }

            AppContext.instance.getUndoSupport().postEdit(new OpacityEdit(selectedElement, previousOpacity));
            // The slider percent becomes a 0 to 1 fraction: 75 is stored as 0.75.
            selectedElement.setPropertyValueDouble("imageopacity", value / 100.0F);
            selectedElement.getParentComponent().redraw = true;
            AppContext.instance.getCanvas().refresh();
            AppContext.instance.setProjectDirty();
         }
      }

   }
}

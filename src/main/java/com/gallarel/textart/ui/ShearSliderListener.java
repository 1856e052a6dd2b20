/*
 * Keeps the editor panel's horizontal-shear slider and shearXField in step and, when a drag ends,
 * writes the shear to the panel's target as an undoable property edit.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppContext;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ShearSliderListener implements ChangeListener {
   private TextArtEditorPanel owner;

   ShearSliderListener(TextArtEditorPanel owner) {
      this.owner = owner;
   }

   public final void stateChanged(ChangeEvent event) {
      if(!ActionRegistry.instance.isUpdating()) {
         JSlider source = (JSlider)event.getSource();
         int value = source.getValue();
         this.owner.shearXField.setText(String.valueOf(value));
         if(!source.getValueIsAdjusting()) {
            // The old value is kept as a string in the "Shear X" undo edit, which is posted before
            // the new value is written.
            double previousShear = this.owner.target.getPropertyValueDouble("shapeShearX");
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(this.owner.target, "Shear X", "shapeShearX", Double.toString(previousShear)));
            // Slider units are hundredths: 25 is stored as 0.25.
            this.owner.target.setPropertyValueDouble("shapeShearX", value / 100.0D);
            this.owner.target.getParentComponent().redraw = true;
            AppContext.instance.getCanvas().refresh();
            AppContext.instance.setProjectDirty();
         }
      }

   }
}

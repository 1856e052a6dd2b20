package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppContext;
import com.gallarel.textart.edits.PropertyChangeEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pushes horizontal shear slider changes into the shape element as undoable edits.
 */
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
         // Only the released value is stored, so a drag makes one undo step.
         if(!source.getValueIsAdjusting()) {
            double previousShear = this.owner.target.getDoubleProperty("shapeShearX");
            // The previous shear is passed to the edit as text.
            AppContext.instance.getUndoSupport().postEdit(new PropertyChangeEdit(this.owner.target, "Shear X", "shapeShearX", Double.toString(previousShear)));
            // Slider 25 is stored as a shear of 0.25.
            this.owner.target.setDoubleProperty("shapeShearX", value / 100.0D);
            this.owner.target.getPage().modified = true;
            AppContext.instance.getPageView().refresh();
            AppContext.instance.documentChanged();
         }
      }

   }
}

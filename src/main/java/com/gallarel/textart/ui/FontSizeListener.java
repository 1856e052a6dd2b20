/*
 * Forwards font size spinner changes to ActionRegistry and ignores changes made while
 * ActionRegistry reports that it is updating.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FontSizeListener implements ChangeListener {
   private TextPanel panel;

   FontSizeListener(TextPanel panel) {
      this.panel = panel;
   }

   public final void stateChanged(ChangeEvent event) {
      if(!ActionRegistry.instance.isUpdating()) {
         // The spinner model must hold Float values when fractionalSizes is set and Integer values
         // otherwise, or the cast fails.
         if(this.panel.fractionalSizes) {
            Float size = (Float)this.panel.fontSizeSpinner.getValue();
            ActionRegistry.instance.setFractionalFontSize(size.floatValue());
            return;
         }
         Integer size = (Integer)this.panel.fontSizeSpinner.getValue();
         ActionRegistry.instance.setFontSize(size.intValue());
      }

   }
}

/*
 * Swing action for the print wizard's layout combo that either locks the four margin spinners and
 * their labels after margins are set by adjustMargins, or unlocks them for manual entry, depending
 * on the selected layout index, and then refreshes the wizard's preview.
 */
package com.gallarel.dlog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LayoutToggleAction extends AbstractAction {
   /**
    * The dialog whose layout combo is read and whose margin controls and preview this action
    * changes on each event.
    */
   private PrintWizardDialog wizard;

   private LayoutToggleAction(PrintWizardDialog wizard, byte marker) {
      super();
      this.wizard = wizard;
   }

   public final void actionPerformed(ActionEvent event) {
      // Layout entries before index 3 take their margins from adjustMargins and lock all
      // four margin fields. Later entries unlock them for manual entry. The preview and count are
      // refreshed in both cases.
      if(this.wizard.layoutCombo.getSelectedIndex() < 3) {
         this.wizard.adjustMargins();
         this.wizard.topMarginSpinner.setEnabled(false);
         this.wizard.topMarginLabel.setEnabled(false);
         this.wizard.leftMarginSpinner.setEnabled(false);
         this.wizard.leftMarginLabel.setEnabled(false);
         this.wizard.bottomMarginSpinner.setEnabled(false);
         this.wizard.bottomMarginLabel.setEnabled(false);
         this.wizard.rightMarginSpinner.setEnabled(false);
         this.wizard.rightMarginLabel.setEnabled(false);
      } else {
         this.wizard.topMarginSpinner.setEnabled(true);
         this.wizard.topMarginLabel.setEnabled(true);
         this.wizard.leftMarginSpinner.setEnabled(true);
         this.wizard.leftMarginLabel.setEnabled(true);
         this.wizard.bottomMarginSpinner.setEnabled(true);
         this.wizard.bottomMarginLabel.setEnabled(true);
         this.wizard.rightMarginSpinner.setEnabled(true);
         this.wizard.rightMarginLabel.setEnabled(true);
      }

      this.wizard.refreshPreview();
   }

   /**
    * Package-visible constructor that passes a fixed marker to the private constructor, which
    * stores the wizard.
    */
   LayoutToggleAction(PrintWizardDialog wizard) {
      this(wizard, (byte)0);
   }
}

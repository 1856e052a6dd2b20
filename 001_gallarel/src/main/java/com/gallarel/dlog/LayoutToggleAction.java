package com.gallarel.dlog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LayoutToggleAction extends AbstractAction {
   private PrintWizardDialog wizard;

   private LayoutToggleAction(PrintWizardDialog wizard, byte marker) {
      super();
      this.wizard = wizard;
   }

   public final void actionPerformed(ActionEvent event) {
      // Layout entries before index 3 take their margins from updateMarginSpinners and lock all
      // four margin fields. Later entries unlock them for manual entry. The preview and count are
      // refreshed in both cases.
      if(this.wizard.layoutCombo.getSelectedIndex() < 3) {
         this.wizard.updateMarginSpinners();
         this.wizard.topMarginSpinner.setEnabled(false);
         this.wizard.topLabel.setEnabled(false);
         this.wizard.leftMarginSpinner.setEnabled(false);
         this.wizard.leftLabel.setEnabled(false);
         this.wizard.bottomMarginSpinner.setEnabled(false);
         this.wizard.bottomLabel.setEnabled(false);
         this.wizard.rightMarginSpinner.setEnabled(false);
         this.wizard.rightLabel.setEnabled(false);
      } else {
         this.wizard.topMarginSpinner.setEnabled(true);
         this.wizard.topLabel.setEnabled(true);
         this.wizard.leftMarginSpinner.setEnabled(true);
         this.wizard.leftLabel.setEnabled(true);
         this.wizard.bottomMarginSpinner.setEnabled(true);
         this.wizard.bottomLabel.setEnabled(true);
         this.wizard.rightMarginSpinner.setEnabled(true);
         this.wizard.rightLabel.setEnabled(true);
      }

      this.wizard.refreshPreviewAndCount();
   }

   LayoutToggleAction(PrintWizardDialog wizard) {
      this(wizard, (byte)0);
   }
}

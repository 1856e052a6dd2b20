package com.gallarel.framework;

import com.gallarel.model.PageObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class SaveTextArtStyleWorker extends SwingWorkerVariant {
   /**
    * Kept only to reach its appFrame, which owns the canvas and is the parent of every dialog
    * shown here.
    */
   private FrameKeyListener keyListener;

   SaveTextArtStyleWorker(FrameKeyListener keyListener, Component component) {
      super(component);
      this.keyListener = keyListener;
   }

   /**
    * Does nothing unless the selected object is a TextArtObject.
    */
   protected final void doNonUILogic() throws RuntimeException {
      PageObject pageObject;
      // The selection is read once into pageObject, so the cast before the save uses this same
      // object even if the canvas selection changes while the dialogs are open.
      if((pageObject = this.keyListener.appFrame.projectCanvas.getSelectedObject()) instanceof TextArtObject) {
         JFileChooser jfc = new JFileChooser();
         jfc.setDialogTitle("Save TextArt Style");
         jfc.setApproveButtonText("Save Style");
         // Only a suggested name: the chooser sets no file filter, so the user may pick any file.
         jfc.setSelectedFile(new File("textArtStyle.properties"));
         // Cancelling skips saving.
         if(jfc.showSaveDialog(this.keyListener.appFrame) == JFileChooser.APPROVE_OPTION) {
            File file;
            // No, Cancel or closing the prompt leaves the existing file untouched.
            if((file = jfc.getSelectedFile()).exists() && JOptionPane.showConfirmDialog(this.keyListener.appFrame, file.getName() + " already exists. Overwrite?") != JOptionPane.YES_OPTION) {
               return;
            }

            try {
               ((TextArtObject)pageObject).saveStyleToFile(file);
            } catch (IOException e) {
               // A failed write is reported here rather than thrown.
               ErrorHandler.handleError(e);
            }
         }

      }
   }

   /**
    * Nothing is left to update after the save; all feedback to the user comes from the dialogs and
    * the error handler in doNonUILogic.
    */
   protected final void doUIUpdateLogic() throws RuntimeException {
   }
}

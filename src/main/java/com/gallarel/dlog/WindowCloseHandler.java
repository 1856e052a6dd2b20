/*
 * Hides the given image chooser dialog with setVisible(false) whenever its window is asked to
 * close; nothing is disposed here.
 */
package com.gallarel.dlog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
   private ImageChooserDialog dialog;

   WindowCloseHandler(ImageChooserDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void windowClosing(WindowEvent event) {
      this.dialog.setVisible(false);
   }
}

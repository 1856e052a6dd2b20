/*
 * Links the preview window's events to its dialog: closing the window runs PreviewDialog.close,
 * and opening it calls fixThatWindowsVideoProblem on the left viewer.
 */
package com.gallarel.book;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PreviewWindowAdapter extends WindowAdapter {
   PreviewDialog dialog;

   PreviewWindowAdapter(PreviewDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void windowClosing(WindowEvent event) {
      this.dialog.close();
   }

   @Override
   public final void windowOpened(WindowEvent event) {
      this.dialog.getLeftBV().fixThatWindowsVideoProblem();
   }
}

/*
 * Forwards each key release on the preview dialog to its left BookViewer's handleKeyPress.
 */
package com.gallarel.book;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PreviewKeyAdapter extends KeyAdapter {
   PreviewDialog dialog;

   PreviewKeyAdapter(PreviewDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void keyReleased(KeyEvent event) {
      this.dialog.getLeftBV().handleKeyPress(event);
   }
}

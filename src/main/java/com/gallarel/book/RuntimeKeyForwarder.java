package com.gallarel.book;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key releases of the runtime panel and its frame to the left viewer.
 */
final class RuntimeKeyForwarder extends KeyAdapter {
   final YBIRuntime runtime;

   RuntimeKeyForwarder(YBIRuntime runtime) {
      this.runtime = runtime;
   }

   @Override
   public final void keyReleased(KeyEvent event) {
      this.runtime.leftViewer.handleKeyPress(event);
   }
}

package com.gallarel.image;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards presses and releases on the panel to its crop handling. Drags come from the separate
 * drag listener.
 */
final class ImageManagerMouseListener extends MouseAdapter {
  private ImageManager manager;

  ImageManagerMouseListener(ImageManager manager) {
    this.manager = manager;
  }

  @Override
  public final void mousePressed(MouseEvent mouseEvent) {
    manager.onTrimPressed(mouseEvent);
  }

  @Override
  public final void mouseReleased(MouseEvent mouseEvent) {
    manager.releaseTrim(mouseEvent);
  }
}

package com.gallarel.image;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards mouse drags to the panel's crop handling. Plain mouse moves do nothing, and presses and
 * releases come from the separate mouse listener.
 */
final class ImageManagerDragListener extends MouseMotionAdapter {
  private ImageManager manager;

  /**
   * Creates ImageManagerDragListener to the specified manager.
   * @param manager The manager.
   */
  ImageManagerDragListener(ImageManager manager) {
    this.manager = manager;
  }

  /**
   * Handles the mouse move event.
   * @param mouseEvent Mouse event.
   */
  @Override
  public final void mouseMoved(MouseEvent mouseEvent) {
    ImageManager panel = manager;
  }

  /**
   * Handles crop region mouse drag event.
   * @param mouseEvent Mouse event.
   */
  @Override
  public final void mouseDragged(MouseEvent mouseEvent) {
    manager.dragTrim(mouseEvent);
  }
}

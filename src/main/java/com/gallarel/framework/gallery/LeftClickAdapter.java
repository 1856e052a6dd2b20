/*
 * On a primary-button click over a canvas that has a document, hit-tests the click point and calls
 * the canvas's handleClick only when something was hit.
 */
package com.gallarel.framework.gallery;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LeftClickAdapter
  extends MouseAdapter
{

  private CanvasView canvas;

  LeftClickAdapter(final CanvasView canvas)
  {
    super();
    this.canvas = canvas;
  }

  @Override
  public final void mouseClicked(final MouseEvent e)
  {
    if (this.canvas.document != null && e.getButton() == MouseEvent.BUTTON1)
    {
      final HitResult result = this.canvas.hitTest(e.getX(), e.getY());

      if (result != null)
      {
        this.canvas.handleClick();
      }
    }
  }

}

package com.gallarel.framework.ui;

import java.awt.Frame;
import java.awt.Graphics;

import javax.swing.JWindow;

/**
 * A window that paints the popup's preview image at its top-left corner, using the popup's image
 * observer.
 */
final class CharacterMapPanel$CharacterGrid$PreviewPopup$1 extends JWindow {
   CharacterMapPanel$CharacterGrid$PreviewPopup$1(CharacterMapPanel.CharacterGrid.PreviewPopup popup, Frame frame, CharacterMapPanel.CharacterGrid grid) {
      super(frame);
      this.outer = popup;
   }

   @Override
   public final void paint(Graphics graphics) {
      graphics.drawImage(outer.previewImage, 0, 0, this.outer.imageObserver);
   }

   private CharacterMapPanel.CharacterGrid.PreviewPopup outer;
}

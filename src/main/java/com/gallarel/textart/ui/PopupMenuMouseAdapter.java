/*
 * Shows the popup menu at the pointer whenever any mouse button is pressed on an enabled
 * component; presses on disabled components are ignored.
 */
package com.gallarel.textart.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class PopupMenuMouseAdapter extends MouseAdapter {
   private JPopupMenu menu;

   PopupMenuMouseAdapter(TextPanel owner, JPopupMenu menu) {
      this.menu = menu;
   }

   @Override
   public final void mousePressed(MouseEvent event) {
      Component component = event.getComponent();
      if(component.isEnabled()) {
         this.menu.show(component, event.getX(), event.getY());
      }

   }
}

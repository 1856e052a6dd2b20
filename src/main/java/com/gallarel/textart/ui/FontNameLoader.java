/*
 * A PopupTask that prepares the panel's font combo box. setup installs a font cell renderer, sizes
 * the cells from the "Arial" prototype so every item is not measured, and adds ActionRegistry and
 * the panel as action listeners. restore selects the saved font.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.renderer.FontListCellRenderer;
import com.gallarel.util.Preferences;
import com.gallarel.util.PopupTask;

final class FontNameLoader extends PopupTask {
   private TextPanel panel;

   FontNameLoader(TextPanel panel) {
      this.panel = panel;
   }

   @Override
   public final Object restore() {
      String fontName;
      // Falls back to Arial when no fontName preference is stored; the method always returns null.
      if((fontName = Preferences.getInstance().get("fontName")) == null) {
         fontName = "Arial";
      }

      this.panel.fontComboBox.setSelectedItem(fontName);
      return null;
   }

   @Override
   public final void setup() {
      this.panel.fontComboBox.setRenderer(new FontListCellRenderer());
      this.panel.fontComboBox.setPrototypeDisplayValue("Arial");
      this.panel.fontComboBox.repaint();
      this.panel.fontComboBox.addActionListener(ActionRegistry.instance);
      this.panel.fontComboBox.addActionListener(this.panel);
   }
}

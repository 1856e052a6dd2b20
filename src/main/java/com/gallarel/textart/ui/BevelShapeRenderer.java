/*
 * Shows each BEVEL_SHAPE constant in a list or combo box as a short capitalised name, reusing the
 * default renderer's label for colours, selection and focus.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.embellish.TextArtControls;
import com.gallarel.model.TextArtObject.BEVEL_SHAPE;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public final class BevelShapeRenderer
  extends DefaultListCellRenderer
{
  public BevelShapeRenderer(TextArtControls owner) {}

  @Override
  public final Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index, 
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
  {
  	// The default renderer sets colours and text from value.toString() first; the switch below
  	// then replaces only the text.
  	JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // Any other value, including null, keeps the default renderer's text, and so would a
    // BEVEL_SHAPE constant with no case in the switch.
    if (!(value instanceof BEVEL_SHAPE)) {
      return label;  
    }
    BEVEL_SHAPE type = (BEVEL_SHAPE) value;
    switch(type) {
      case  NORMAL:
      	label.setText("Normal");
        break;
      case  OUTER:
         label.setText("Outer");
         break;
      case  INNER:
         label.setText("Inner");
         break;
      case  PILLOW:
         label.setText("Pillow");
         break;
      case  UP:
         label.setText("Up");
         break;
      case  DOWN:
         label.setText("Down");
         break;
    }
    return label;
  }
}

/*
 * List cell renderer that draws a one-pixel top line in the separator colour above the last zoom
 * item.
 */
package com.gallarel.mainwindow;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

final class SeparatorCellRenderer extends DefaultListCellRenderer {
    
    private ZoomControlPanel zoomPanel;
    
    SeparatorCellRenderer(ZoomControlPanel zoomPanel) {
        this.zoomPanel = zoomPanel;
    }
    
    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass resets each cell's border, so the matte line sticks only to the row whose
        // index equals zoomItems.length - 1, e.g. row 4 of 5 items.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (index == zoomPanel.zoomItems.length - 1) {
            setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor(
                    "Separator.foreground")));
        }
        return this;
    }
}

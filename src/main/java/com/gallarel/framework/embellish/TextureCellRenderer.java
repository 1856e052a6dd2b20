package com.gallarel.framework.embellish;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a texture icon of the texture table; the selected cell gets a border in the label colour
 * of the text art controls.
 */
final class TextureCellRenderer extends DefaultTableCellRenderer {
    private final TextArtControls controls;

    TextureCellRenderer(final TextArtControls controls) {
        this.controls = controls;
        setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        setIcon((Icon) value);
        final Color color = controls.labelColor;
        setBorder(isSelected ? BorderFactory.createLineBorder(color, 2)
                : BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return this;
    }
}

package com.gallarel.framework.embellish;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * The grid of texture icons of the text art controls. Its cells are icons, shown by the
 * renderer registered for ImageIcon, and cannot be edited.
 */
final class TextureTable extends JTable {

    /**
     * @param controls the text art controls that own the table
     * @param data the rows of icons
     * @param columns the column names, one per icon of a row
     */
    TextureTable(final TextArtControls controls, final Vector<Vector<ImageIcon>> data,
            final Vector<String> columns) {
        super(data, columns);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return ImageIcon.class;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }
}

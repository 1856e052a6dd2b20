package com.gallarel.framework.gallery;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

/**
 * The store table's model: cells that cannot be edited, each shown as a product picture.
 */
final class ProductTableModel extends DefaultTableModel {

    ProductTableModel(StorePopup popup) {
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public final Class<?> getColumnClass(int column) {
        return ImageIcon.class;
    }
}

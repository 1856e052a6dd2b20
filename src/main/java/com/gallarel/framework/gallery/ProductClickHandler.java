package com.gallarel.framework.gallery;

import com.gallarel.slideshow.Browser;
import com.gallarel.util.ErrorReporter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A click on a store product selects it alone and opens its page in the browser.
 */
final class ProductClickHandler extends MouseAdapter {

    ProductClickHandler(StorePopup popup) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        JTable table = (JTable) e.getSource();
        for (int r = 0; r < table.getRowCount(); r++)
            for (int c = 0; c < table.getColumnCount(); c++)
                if (table.getValueAt(r, c) instanceof StoreProduct)
                    ((StoreProduct) table.getValueAt(r, c)).selected = false;
        int row = table.rowAtPoint(e.getPoint());
        int col = table.columnAtPoint(e.getPoint());
        Object value = row >= 0 && col >= 0 ? table.getValueAt(row, col) : null;
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        if (!(value instanceof StoreProduct))
            return;
        StoreProduct product = (StoreProduct) value;
        product.selected = true;
        try {
            Browser.open(product.url);
        } catch (Exception ex) {
            ErrorReporter.log(ex);
        }
    }
}

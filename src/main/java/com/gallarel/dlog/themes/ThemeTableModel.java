/*
 * Read-only model with six fixed columns (name, shape, size, pages, images and an unlabelled
 * folder column) whose header text comes from resources. Column 0 reports JLabel, columns 3 and 4
 * Integer, the rest String.
 */
package com.gallarel.dlog.themes;

import com.gallarel.util.Res;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

public class ThemeTableModel extends DefaultTableModel {

    public static String[] columnNames = new String[] { Res.get("Mix_ThemeNameHdr"), Res.get("Mix_ThemeShapeHdr"),
            Res.get("Mix_ThemeCreatHdr"), Res.get("Mix_ThemePgsHdr"), "Images", "" };

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0)
            return JLabel.class;
        else if (columnIndex == 3 || columnIndex == 4)
            return Integer.class;
        else
            return String.class;
    }

    public int getColumnCount() {
        return columnNames.length;
    }
}

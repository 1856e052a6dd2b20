package com.gallarel.textart.ui;

import com.gallarel.framework.embellish.TextArtControls;
import com.gallarel.model.TextArtObject;
import com.gallarel.util.UiUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * paints the icons and text in the shape types list
 */
public final class ShapeTypeCellRenderer extends DefaultListCellRenderer {
    /**
     * @serial the arc icon
     */
    private ImageIcon arcIcon = UiUtils.loadIcon(
            "CP_textArtArc");
    /**
     * @serial the shear icon
     */
    private ImageIcon shearIcon = UiUtils.loadIcon(
            "CP_textArtShear");
    /**
     * @serial the wave icon
     */
    private ImageIcon waveIcon = UiUtils.loadIcon(
            "CP_textArtWave");

    /**
     * Constructs the list cell renderer
     */
    public ShapeTypeCellRenderer(TextArtControls editor) {
    }

    /**
     * Returns each cell's customized component
     *
     * @param list       the JList
     * @param value      the JList item
     * @param index      the index of the item
     * @param isSelected whether the item is selected
     * @param cellHasFocus whether the item has the focus
     */
    @Override
    public final Component getListCellRendererComponent(JList list,
        Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Starts from the default label so selection colours and the focus border are kept; only
        // text and icon change.
        JLabel l = (JLabel) super.getListCellRendererComponent(list, value, 
        index, isSelected, cellHasFocus);
        // Values that are not a SHAPE_TYPE, and any SHAPE_TYPE other than these three, keep the
        // superclass rendering of their toString text.
        if (value instanceof TextArtObject.SHAPE_TYPE) {
            TextArtObject.SHAPE_TYPE val = 
            (TextArtObject.SHAPE_TYPE) value;
            switch (val) {
            case ARC:
                l.setText("Arc");
                l.setIcon(arcIcon);
                break;
            case SHEAR:
                l.setText("Shear");
                l.setIcon(shearIcon);
                break;
            case WAVE:
                l.setText("Wave");
                l.setIcon(waveIcon);
                break;
            }
        }
        // The same renderer label serves every cell, so each call must set both text and icon for
        // the known types.
        return l;
    }
}

/*
 * Renders the entries of a fill-type combo box: the default renderer builds a label for any value,
 * and a FILL_TYPE constant then gets a fixed display word, while the list itself keeps the enum
 * constants.
 */
package com.gallarel.framework.embellish;

import com.gallarel.model.TextArtObject.FILL_TYPE;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows FILL_TYPE constants with fixed English names. Any other value keeps the default rendering.
 */
public final class FillTypeRenderer extends DefaultListCellRenderer {

    /**
     * @param controls the text art controls whose combo box this renders
     */
    public FillTypeRenderer(final TextArtControls controls) {
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value,
            final int index, final boolean isSelected, final boolean cellHasFocus) {
        // The default renderer sets the colours, the focus border and the value's toString text,
        // so replacing only the text keeps the selection highlight.
        final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
                isSelected, cellHasFocus);
        // A null value, such as an empty selection, also returns here, because instanceof is false
        // for null.
        if (!(value instanceof FILL_TYPE)) {
            return label;
        }
        // A constant with no case here keeps the toString text from the default renderer.
        switch ((FILL_TYPE) value) {
            case SOLIDFILL:
                label.setText("Solid");
                break;
            case GRADIENTFILL:
                label.setText("Gradient");
                break;
            case IMAGEFILL:
                label.setText("Image");
                break;
            case TEXTUREFILL:
                label.setText("Texture");
                break;
        }
        return label;
    }
}

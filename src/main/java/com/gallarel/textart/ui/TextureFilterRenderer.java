/*
 * Lets Swing's default list renderer build each cell first, with its colours, border and toString
 * text, then swaps in a readable name when the value is a texture filter constant.
 */
package com.gallarel.textart.ui;

import com.gallarel.model.TextArtObject.TEXTURE_FILTER;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows TEXTURE_FILTER constants with fixed English names. Any other value keeps the default
 * rendering.
 */
final class TextureFilterRenderer extends DefaultListCellRenderer {

    TextureFilterRenderer(TextArtEditorPanel editor) {
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The cast holds because DefaultListCellRenderer is itself a JLabel and returns itself, so
        // the same label is reused for every cell.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
                isSelected, cellHasFocus);
        // A null value, such as a combo box with nothing selected, also fails this test and keeps
        // the default text.
        if (!(value instanceof TEXTURE_FILTER)) {
            return label;
        }
        // A constant with no case below keeps the toString text set by the super call.
        switch ((TEXTURE_FILTER) value) {
            case BRUSHEDMETALFILTER:
                label.setText("Brushed Metal");
                break;
            case CAUSTICSFILTER:
                label.setText("Caustics");
                break;
            case CELLULARFILTER:
                label.setText("Cellular");
                break;
            case CHECKFILTER:
                label.setText("Check");
                break;
            case FBMFILTER:
                label.setText("FBM");
                break;
            case PLASMAFILTER:
                label.setText("Plasma");
                break;
            case TEXTUREFILTER:
                label.setText("Texture");
                break;
            case SCRATCHFILTER:
                label.setText("Scratch");
                break;
            case WOODFILTER:
                label.setText("Wood");
                break;
        }
        return label;
    }
}

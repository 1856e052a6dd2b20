/*
 * Gives each stroke fill type in the stroke style combo box a short readable label. The default
 * list renderer builds the label first, and then only its text is replaced. The four known
 * constants get fixed names, and any other value, null included, keeps the default text.
 */
package com.gallarel.framework.embellish;

import com.gallarel.model.TextArtObject.STROKE_FILL_TYPE;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows STROKE_FILL_TYPE constants with fixed English names. Any other value keeps the default rendering.
 */
public final class StrokeTypeRenderer extends DefaultListCellRenderer {

    /**
     * @param controls the text art controls whose combo box this renders
     */
    public StrokeTypeRenderer(final TextArtControls controls) {
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value,
            final int index, final boolean isSelected, final boolean cellHasFocus) {
        // The superclass sets the colours, the font and the value's toString text for the selected
        // and focused state, so the code below only has to change the text.
        final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
                isSelected, cellHasFocus);
        // The instanceof test also sends a null value straight back with the default label, which
        // matters because a switch on a null enum throws NullPointerException.
        if (!(value instanceof STROKE_FILL_TYPE)) {
            return label;
        }
        switch ((STROKE_FILL_TYPE) value) {
            case SOLIDSTROKE:
                label.setText("Solid");
                break;
            case GRADIENTSTROKE:
                label.setText("Gradient");
                break;
            case NEONSTROKE:
                label.setText("Neon");
                break;
            case GLOWSTROKE:
                label.setText("Glow");
                break;
        }
        return label;
    }
}

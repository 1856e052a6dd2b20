/*
 * Handles clicks on the spine color swatch buttons. The clicked button's background becomes the
 * spine preview's background, and the color is stored as a packed RGB int under "SpineColor" in
 * the wizard data map.
 */
package com.gallarel.dlog.wizard;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;

public final class ColorSwatchListener implements ActionListener
{
    private SpineOptionsPage page;

    protected ColorSwatchListener(SpineOptionsPage page)
    {
        this.page = page;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        JButton button = (JButton)ae.getSource();
        // Swatch buttons carry their color as their background, which SpineOptionsPage sets when
        // it builds them.
        Color color = button.getBackground();
        this.page.spinePanel.setBackground(color);
        this.page.swatchPanel.repaint();
        Map data = page.getWizardDataMap();
        String elem = "SpineColor";
        data.remove(elem);
        data.put(elem, Integer.valueOf(color.getRGB()));
    }
}

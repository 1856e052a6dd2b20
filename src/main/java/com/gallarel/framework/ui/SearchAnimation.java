/*
 * Shows a fixed 16x16 progress animation: start puts the loaded icon on an inner label, and stop
 * removes it.
 */
package com.gallarel.framework.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SearchAnimation extends javax.swing.JPanel
{

    private JLabel label;
    private Icon icon;

    public SearchAnimation()
    {
        super();
        label = new JLabel();
        // Loaded once at construction and reused across start and stop cycles.
        icon = new ImageIcon(getClass().getResource("/images/progress.gif"));
        add(label);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(16, 16);
    }

    public void start()
    {
        label.setIcon(icon);
    }

    public void stop()
    {
        label.setIcon(null);
    }

}

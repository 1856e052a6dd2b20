package com.gallarel.framework.ui.plaf;

import com.gallarel.framework.ui.SRWindowsSlider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * The slider look that SRWindowsSlider keeps under every look and feel: a thin sunken track and
 * the focus rectangle only when the slider asks for it.
 */
public class SRWindowsSliderUI extends BasicSliderUI
{

    public SRWindowsSliderUI(JSlider slider)
    {
        super(slider);
    }

    public static SRWindowsSliderUI createUI(JComponent c)
    {
        return new SRWindowsSliderUI((JSlider) c);
    }

    @Override
    public void paintFocus(Graphics g)
    {
        if (!(slider instanceof SRWindowsSlider) || ((SRWindowsSlider) slider).getIsFocusPainted())
        {
            super.paintFocus(g);
        }
    }

    @Override
    public void paintTrack(Graphics g)
    {
        Rectangle r = trackRect;
        g.setColor(Color.GRAY);
        if (slider.getOrientation() == JSlider.HORIZONTAL)
        {
            int y = r.y + r.height / 2 - 2;
            g.draw3DRect(r.x, y, r.width - 1, 3, false);
        }
        else
        {
            int x = r.x + r.width / 2 - 2;
            g.draw3DRect(x, r.y, 3, r.height - 1, false);
        }
    }
}

/*
 * A JSlider that installs SRWindowsSliderUI as its look-and-feel delegate and carries a
 * focus-painting flag.
 */
package com.gallarel.framework.ui;

import com.gallarel.framework.ui.plaf.SRWindowsSliderUI;

import javax.swing.JSlider;

public class SRWindowsSlider extends javax.swing.JSlider
{

    /**
     * Defaults to true and is stored only here; it is read and written only through
     * getIsFocusPainted and setIsFocusPainted.
     */
    private boolean focusPainted = true;

    public SRWindowsSlider()
    {
    }

    public SRWindowsSlider(int orientation, int min, int max)
    {
        super(orientation, min, max);
    }

    @Override
    public void updateUI()
    {
        // Replaces the default look-and-feel delegate on every UI refresh, so a look-and-feel
        // change still ends with SRWindowsSliderUI.
        setUI(SRWindowsSliderUI.createUI(this));
    }

    public boolean getIsFocusPainted()
    {
        return this.focusPainted;
    }

    public void setIsFocusPainted(boolean focusActiveFlag)
    {
        this.focusPainted = focusActiveFlag;
    }

}

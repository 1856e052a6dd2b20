package com.gallarel.dlog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Paint;

import org.apache.batik.ext.awt.MultipleGradientPaint;

/**
 * The colour chooser under the names some callers use: an MMColorChooser whose gradient tab and
 * colour-pick tab can be brought to the front before it is shown.
 */
public class ColorChooserDialog extends MMColorChooser {

    public ColorChooserDialog(Component component, String title, Color selectedColor, String sampleText) {
        super(component, title, selectedColor, sampleText);
    }

    public ColorChooserDialog(Component component, String title, MultipleGradientPaint paint, String sampleText) {
        super(component, title, paint, sampleText);
    }

    public ColorChooserDialog(Component component, String title, Color selectedColor, MultipleGradientPaint paint, String sampleText, boolean showGradient) {
        super(component, title, selectedColor, paint, sampleText, showGradient);
    }

    public void useGradientMode() {
        selectGradientPanel();
    }

    public void showGradientTab() {
        selectGradientPanel();
    }

    /**
     * Brings the colour-pick tab of the given chooser to the front.
     */
    public boolean enableMatchPick(Container chooser) {
        return selectColorPickerPanel(chooser);
    }

    /**
     * Null until OK has been pressed, like getPaint.
     */
    public Paint getSelectedPaint() {
        return getPaint();
    }
}

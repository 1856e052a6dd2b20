package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.VTextIcon;

import java.awt.Component;

/**
 * The sideways label of a collapsed gallery's expand button: VTextIcon under the name the main
 * window uses.
 */
public class LabelIcon extends VTextIcon {

    public LabelIcon(Component component, String text, int rotation) {
        super(component, text, rotation);
    }
}

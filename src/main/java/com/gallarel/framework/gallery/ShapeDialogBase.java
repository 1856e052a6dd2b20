package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.FadeDialog;

import java.awt.Frame;

/**
 * The base of the shape choosers: a FadeDialog, which darkens the main window while it is shown.
 */
public class ShapeDialogBase extends FadeDialog {

    public ShapeDialogBase(Frame parent) {
        super(parent);
    }
}

package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.PopupTitleLabel;

import java.awt.Color;

/**
 * The popup and preview title: PopupTitleLabel under the name the galleries of the main window
 * use.
 */
public class TitleLabel extends PopupTitleLabel {

    public TitleLabel(String text) {
        super(text);
    }

    public void setHighlightColor(Color color) {
        setTextHighlight(color);
    }
}

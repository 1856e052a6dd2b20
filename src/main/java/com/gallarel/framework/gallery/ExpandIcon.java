package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.ChevronIcon;

import java.awt.Component;

/**
 * The galleries' expand and collapse chevron: ChevronIcon under the name the main window uses.
 */
public class ExpandIcon extends ChevronIcon {

    public ExpandIcon(int direction) {
        super(direction);
    }

    public ExpandIcon(int direction, Component owner) {
        super(direction, owner);
    }
}

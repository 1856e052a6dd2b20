package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.CompositeIcon;

import javax.swing.Icon;

/**
 * Two icons as one: CompositeIcon under the name the main window uses.
 */
public class CompoundIcon extends CompositeIcon {

    public CompoundIcon(Icon first, Icon second, int orientation, int gap, int alignment) {
        super(first, second, orientation, gap, alignment);
    }
}

package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.SRWindowsSlider;

/**
 * The editor panels' slider on Windows: the SRWindowsSlider of the galleries under this name.
 */
public class TickSlider extends SRWindowsSlider {

    public TickSlider() {
        super();
    }
}

package com.gallarel.framework.gallery;

/**
 * The main window's ruler: the same ruler as com.gallarel.framework.ui.Ruler, with page guides.
 */
public class Ruler extends com.gallarel.framework.ui.Ruler {

    public Ruler(int length, int orientation) {
        super(length, orientation);
    }
}

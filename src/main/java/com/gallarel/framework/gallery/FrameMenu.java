package com.gallarel.framework.gallery;

import com.gallarel.framework.DesktopPaneInterface;
import com.gallarel.framework.ui.WindowMenu;

/**
 * The main window's Window menu, listing the page frames of the desktop: WindowMenu under the
 * name the main window uses.
 */
public class FrameMenu extends WindowMenu {

    public FrameMenu(DesktopPaneInterface desktop) {
        super(desktop);
    }
}

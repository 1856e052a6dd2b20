package com.gallarel.framework;

import com.gallarel.util.DisplayUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * MouseMotionListener that displays X,Y coordinates of mouse cursor on page
 */
public final class CoordinateMouseListener extends MouseMotionAdapter {

    private AppFrame frame;

    public CoordinateMouseListener(AppFrame frame) {
        this.frame = frame;
    }

    ///////////////////////////////////////////////////////////////////////////
    // MouseMotionListener interface methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Display coordinates while the cursor is inside the page area
     */
    @Override
    public final void mouseMoved(MouseEvent e) {
        // The label only changes while the cursor is within pageWidth horizontally and at most 600
        // down. Outside that area it keeps the last coordinates shown.
        if (e.getX() <= DisplayUtil.pageWidth && e.getY() <= 600) {
            frame.statusArea.setText(new StringBuilder().append("X:").append(e.getX()).toString() + ", " + "Y:" + e.getY());
        }
    }
}

package com.gallarel.framework.embellish;

import com.gallarel.framework.AppFrame;

import java.awt.BorderLayout;

import org.jdesktop.swingx.JXPanel;

/**
 * The shape options of the text art controls, as one view of their section panel.
 */
final class ShapeOptionsPanel extends JXPanel {

    /**
     * @param controls the text art controls that build the shape controls
     * @param host the application frame
     */
    ShapeOptionsPanel(final TextArtControls controls, final AppFrame host) {
        super(new BorderLayout());
        setOpaque(false);
        add(controls.buildShapePanel(), BorderLayout.CENTER);
    }
}

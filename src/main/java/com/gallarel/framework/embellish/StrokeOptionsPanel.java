package com.gallarel.framework.embellish;

import com.gallarel.framework.AppFrame;

import java.awt.BorderLayout;

import org.jdesktop.swingx.JXPanel;

/**
 * The stroke options of the text art controls, as one view of their section panel.
 */
final class StrokeOptionsPanel extends JXPanel {

    /**
     * @param controls the text art controls that build the stroke controls
     * @param host the application frame
     */
    StrokeOptionsPanel(final TextArtControls controls, final AppFrame host) {
        super(new BorderLayout());
        setOpaque(false);
        add(controls.buildStrokePanel(), BorderLayout.CENTER);
    }
}

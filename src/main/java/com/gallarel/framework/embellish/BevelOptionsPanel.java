package com.gallarel.framework.embellish;

import com.gallarel.framework.AppFrame;

import java.awt.BorderLayout;

import org.jdesktop.swingx.JXPanel;

/**
 * The bevel options of the text art controls, as one view of their section panel.
 */
final class BevelOptionsPanel extends JXPanel {

    /**
     * @param controls the text art controls that build the bevel controls
     * @param host the application frame
     */
    BevelOptionsPanel(final TextArtControls controls, final AppFrame host) {
        super(new BorderLayout());
        setOpaque(false);
        add(controls.buildBevelPanel(), BorderLayout.CENTER);
    }
}

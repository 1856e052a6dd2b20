package com.gallarel.framework.embellish;

import com.gallarel.framework.AppFrame;

import java.awt.BorderLayout;

import org.jdesktop.swingx.JXPanel;

/**
 * The shadow options of the text art controls, as one view of their section panel.
 */
final class ShadowOptionsPanel extends JXPanel {

    /**
     * @param controls the text art controls that build the shadow controls
     * @param host the application frame
     */
    ShadowOptionsPanel(final TextArtControls controls, final AppFrame host) {
        super(new BorderLayout());
        setOpaque(false);
        add(controls.buildShadowPanel(), BorderLayout.CENTER);
    }
}

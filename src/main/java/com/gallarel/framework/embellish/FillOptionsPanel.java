package com.gallarel.framework.embellish;

import com.gallarel.framework.AppFrame;

import java.awt.BorderLayout;

import org.jdesktop.swingx.JXPanel;

/**
 * The fill options of the text art controls, as one view of their section panel.
 */
final class FillOptionsPanel extends JXPanel {

    /**
     * @param controls the text art controls that build the fill controls
     * @param host the application frame
     */
    FillOptionsPanel(final TextArtControls controls, final AppFrame host) {
        super(new BorderLayout());
        setOpaque(false);
        add(controls.buildFillPanel(), BorderLayout.CENTER);
    }
}

package com.gallarel.framework.embellish;

import com.gallarel.framework.AppFrame;

import java.awt.BorderLayout;

import org.jdesktop.swingx.JXPanel;

/**
 * The font options of the text art controls, as one view of their section panel.
 */
final class FontOptionsPanel extends JXPanel {

    /**
     * @param controls the text art controls that build the font controls
     * @param host the application frame
     */
    FontOptionsPanel(final TextArtControls controls, final AppFrame host) {
        super(new BorderLayout());
        setOpaque(false);
        add(controls.buildFontPanel(), BorderLayout.CENTER);
    }
}

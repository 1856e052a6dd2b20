package com.gallarel.framework.embellish;

import com.gallarel.framework.PainterFactory;
import com.gallarel.framework.gallery.GalleryPanel;

import javax.swing.JLabel;

/**
 * The bar of option thumbnails (font, fill, stroke, bevel, shadow, shape) of the text art
 * controls; a click on a thumbnail shows that option panel below it.
 */
final class TextArtSectionPanel extends GalleryPanel {

    /**
     * @param controls the text art controls that hold this panel
     * @param label the footer label
     * @param factory the painter factory that styles the bar
     * @param style the gallery style
     */
    TextArtSectionPanel(final TextArtControls controls, final JLabel label,
            final PainterFactory factory, final int style) {
        super(label, factory, style);
    }
}

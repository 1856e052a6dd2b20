package com.gallarel.framework.gallery;

/**
 * The cells of a list gallery: ArtGalleryCellRenderer, the icons at 128 by 80.
 */
public class GalleryCellRenderer extends ArtGalleryCellRenderer {

    public GalleryCellRenderer(ListGalleryPanel panel) {
        super(panel);
    }
}

package com.gallarel.slideshow;

/**
 * Shows the thumbnails of a component list (see com.gallarel.imaging.ThumbnailCellRenderer).
 */
@SuppressWarnings("serial")
public class ThumbnailCellRenderer extends com.gallarel.imaging.ThumbnailCellRenderer {
}

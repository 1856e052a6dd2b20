package com.gallarel.framework.gallery;

/**
 * The cells of a draggable item list: ArtGalleryCellRenderer, the icons at 128 by 80.
 */
public class ItemCellRenderer extends ArtGalleryCellRenderer {

    public ItemCellRenderer(DraggableItem panel) {
        super(panel);
    }
}

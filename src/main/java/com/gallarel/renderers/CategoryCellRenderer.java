package com.gallarel.renderers;

import com.gallarel.renderer.EmbellishmentListCellRenderer;

/**
 * The cell of a category's picture list: the thumbnail with its name below, as
 * EmbellishmentListCellRenderer draws it.
 */
public class CategoryCellRenderer extends EmbellishmentListCellRenderer {
}

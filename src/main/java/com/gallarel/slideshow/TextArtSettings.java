package com.gallarel.slideshow;

import com.gallarel.renderer.FontListCellRenderer;

/**
 * Shows the fonts of the text art editor's font list, each in its own face (see
 * FontListCellRenderer).
 */
@SuppressWarnings("serial")
public class TextArtSettings extends FontListCellRenderer {
}

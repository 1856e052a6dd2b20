package com.gallarel.mainwindow.plaf;

import com.bric.plaf.BevelButtonUI;

/**
 * The look of the tab buttons of a tab bar: shaded bevelled buttons that join their neighbours,
 * squared on the sides the "JButton.segmentHorizontalPosition" client property names.
 */
public class SegmentedButtonUI extends BevelButtonUI {
}

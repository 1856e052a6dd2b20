package com.gallarel.framework.gallery;

import java.awt.Dimension;

/**
 * What the window needs of a ruler beside its canvas: the length it spans and its size.
 */
public interface RulerComponent {

    void setRulerLength(int length);

    Dimension getPreferredSize();
}

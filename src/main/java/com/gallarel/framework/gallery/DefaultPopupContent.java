package com.gallarel.framework.gallery;

import javax.swing.JComponent;

/**
 * The content of a gallery popup until setContent or setMessage gives it one: nothing.
 */
final class DefaultPopupContent extends JComponent {
}

package com.gallarel.framework.gallery;

import javax.swing.JComponent;

/**
 * A view of a document's page that can tell what lies under a point and act on a click there
 * (see LeftClickAdapter).
 */
public abstract class CanvasView extends JComponent {

    /** The document shown, or null before one is loaded. */
    public Object document;

    /** What lies at the point, or null for nothing. */
    public abstract HitResult hitTest(int x, int y);

    /** Acts on a click on the item last hit. */
    public abstract void handleClick();
}

package com.gallarel.framework.gallery.embellish;

import javax.swing.JPanel;

public abstract class AbstractLayoutsPanel extends JPanel {
    protected abstract void buildControls();
}

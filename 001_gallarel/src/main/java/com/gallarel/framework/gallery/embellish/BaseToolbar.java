package com.gallarel.framework.gallery.embellish;

import javax.swing.JPanel;

public abstract class BaseToolbar extends JPanel {
    protected abstract void buildControls();
}

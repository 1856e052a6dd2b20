package com.gallarel.framework.gallery.panel;

import javax.swing.JPanel;

public abstract class BaseStylePanel extends JPanel {
    protected abstract void buildLayout();
}

package com.gallarel.framework.gallery.embellish;

import javax.swing.JPanel;

public abstract class AbstractLinkPanel extends JPanel {
    protected abstract void buildControls();
}

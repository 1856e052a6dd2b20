package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.ArrowScrollPane;

import javax.swing.JComponent;

/**
 * The main window's and the galleries' arrow scroll pane: ArrowScrollPane under the name the
 * main window uses.
 */
public class ScrollPane extends ArrowScrollPane {

    public ScrollPane(JComponent view, int orientation) {
        super(view, orientation);
    }
}

package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.ProjTree;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXPanel;

/**
 * The view of the main window's "contents" tab: the album's project tree in a scroll pane.
 */
public class ContentsListener extends JXPanel {

    public ContentsListener(Object window, ProjTree tree) {
        super(new BorderLayout());
        setOpaque(false);
        tree.setOpaque(false);
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        add(scroll, BorderLayout.CENTER);
    }
}

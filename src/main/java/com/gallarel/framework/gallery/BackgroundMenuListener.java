package com.gallarel.framework.gallery;

import com.gallarel.mainwindow.services.PopupMenuProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the command chosen in a background's popup menu, through the menu's provider, on the
 * background's path.
 */
final class BackgroundMenuListener implements ActionListener {

    private final BackgroundList list;
    private final PopupMenuProvider provider;
    private final String path;

    BackgroundMenuListener(BackgroundList list, PopupMenuProvider provider, String path) {
        this.list = list;
        this.provider = provider;
        this.path = path;
    }

    public final void actionPerformed(ActionEvent e) {
        provider.perform(e.getActionCommand(), path, list);
    }
}

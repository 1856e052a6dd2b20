package com.gallarel.mainwindow.services;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * A service that fills a gallery entry's popup menu and carries out the command chosen in it on
 * the entry's file.
 */
public interface PopupMenuProvider {

    /**
     * Adds the provider's items to the menu; each item reports its command to the listener.
     */
    void populate(JPopupMenu menu, ActionListener listener);

    /**
     * Carries out the chosen command on the file at path; source is the list the menu was shown on.
     */
    void perform(String command, String path, Component source);
}

package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.FindAlbumsAction;

/**
 * The locate project item of the main window's file menu: searches a folder for albums.
 */
@SuppressWarnings("serial")
public class LocateProjectAction extends FindAlbumsAction {
}

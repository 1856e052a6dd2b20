package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.DeleteAlbumAction;

/**
 * The delete project item of the main window's file menu.
 */
@SuppressWarnings("serial")
public class DeleteProjectAction extends DeleteAlbumAction {
}

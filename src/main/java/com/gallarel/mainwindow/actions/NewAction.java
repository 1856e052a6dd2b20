package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.NewAlbumAction;

/**
 * The new project item and button of the main window.
 */
@SuppressWarnings("serial")
public class NewAction extends NewAlbumAction {
}

package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.OpenAlbumAction;

/**
 * The open project item and button of the main window.
 */
@SuppressWarnings("serial")
public class OpenAction extends OpenAlbumAction {
}

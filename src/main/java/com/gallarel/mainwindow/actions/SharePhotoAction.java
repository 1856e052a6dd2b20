package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.PrintServicesAction;

/**
 * The share photo item of the main window: orders prints of the project.
 */
@SuppressWarnings("serial")
public class SharePhotoAction extends PrintServicesAction {
}

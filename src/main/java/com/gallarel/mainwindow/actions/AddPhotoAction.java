package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.AddImageAction;

/**
 * The add photo item and button of the main window.
 */
@SuppressWarnings("serial")
public class AddPhotoAction extends AddImageAction {
}

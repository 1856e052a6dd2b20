package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.BackgroundAction;

/**
 * The change background item of the main window's background menu.
 */
@SuppressWarnings("serial")
public class ChangeBackgroundAction extends BackgroundAction {
}

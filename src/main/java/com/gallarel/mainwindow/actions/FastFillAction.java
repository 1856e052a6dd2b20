package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.FastFillPhotosAction;

/**
 * The fast fill item of the main window's insert menu.
 */
@SuppressWarnings("serial")
public class FastFillAction extends FastFillPhotosAction {
}

package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.RestoreCanvasAction;

/**
 * The maximize canvas item of the main window.
 */
@SuppressWarnings("serial")
public class MaximizeCanvasAction extends RestoreCanvasAction {
}

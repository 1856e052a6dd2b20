package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.AddMusicAction;

/**
 * The add narration item and button of the main window: adds a sound to the current page.
 */
@SuppressWarnings("serial")
public class AddNarrationAction extends AddMusicAction {
}

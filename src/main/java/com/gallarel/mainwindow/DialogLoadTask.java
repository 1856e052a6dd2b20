/*
 * Builds the welcome screen in the background step and shows it in onComplete; the two steps share
 * it through the window's dialog field.
 */
package com.gallarel.mainwindow;

import com.gallarel.util.BackgroundTask;

import java.awt.Component;

final class DialogLoadTask extends BackgroundTask {
    private MainWindow owner;

    DialogLoadTask(MainWindow w, Component parent) {
        super(parent);
        owner = w;
    }

    @Override
    protected final void runInBackground() {
        owner.dialog = new WelcomeScreen(owner, owner);
    }
    
    @Override
    protected final void onComplete() {
        owner.dialog.setVisible(true);
    }
}

/*
 * Launches the updater application in the background step and hands it a shutdown callback for the
 * handler. It keeps any IOException so that onComplete can report it with the update-error
 * message.
 */
package com.gallarel.mainwindow;

import com.install4j.api.launcher.ApplicationLauncher;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.Component;
import java.io.IOException;

final class UpdaterLaunchTask extends BackgroundTask {
    private Exception failure;
    private MainMenuHandler owner;

    UpdaterLaunchTask(MainMenuHandler h, Component parent) {
        super(parent);
        failure = null;
        owner = h;
    }

    @Override
    protected final void runInBackground() {
        try {
            ApplicationLauncher.launchApplication
                (Messages.get("Commander.updaterId"), null, false, new ShutdownCallback(owner));
        } catch (IOException ex) {
            // Only an IOException is caught; the failure field carries it from the background step
            // to onComplete.
            failure = ex;
        }
    }

    @Override
    protected final void onComplete() {
        if (failure != null) 
            ErrorReporter.reportError(failure, Messages.get("Commander.updateMsg.error"));
    }
}

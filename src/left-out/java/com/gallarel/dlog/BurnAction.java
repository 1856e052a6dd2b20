/*
 * As a BackgroundTask, runs the DVD burner and then hands it to the progress dialog's finish;
 * close hides that dialog if it is still visible and disposes it.
 */
package com.gallarel.dlog;

import com.gallarel.util.BackgroundTask;

import java.awt.Component;

final class BurnAction extends BackgroundTask {
    private DVDBurner burner;
    private ProgressDialog dialog;

    BurnAction(Component parent, DVDBurner burner, ProgressDialog dialog) {
        super(parent);
        this.burner = burner;
        this.dialog = dialog;
    }

    @Override
    protected final void execute() {
        burner.run();
        dialog.finish(burner);
    }

    @Override
    protected final void close() {
        if (dialog.isVisible()) {
            dialog.setVisible(false);
        }
        dialog.dispose();
    }
}

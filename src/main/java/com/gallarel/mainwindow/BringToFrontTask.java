/*
 * Runnable that, when run, raises the owning handler's frame above other windows.
 */
package com.gallarel.mainwindow;

final class BringToFrontTask implements Runnable {
    private MainMenuHandler owner;
    
    BringToFrontTask(MainMenuHandler h) {
        owner = h;
    }

    public final void run() {
        owner.frame.toFront();
    }
}

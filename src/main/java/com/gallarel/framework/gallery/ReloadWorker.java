package com.gallarel.framework.gallery;

/**
 * Loads a folder into a ViewerPanel: the thread that runs a ThumbnailLoader and can be cancelled
 * between images.
 */
final class ReloadWorker extends Thread {

    private final ThumbnailLoader loader;

    ReloadWorker(ViewerPanel owner, String path) {
        loader = new ThumbnailLoader(owner, path);
    }

    @Override
    public void run() {
        loader.run();
    }

    void cancel() {
        loader.cancel();
    }
}

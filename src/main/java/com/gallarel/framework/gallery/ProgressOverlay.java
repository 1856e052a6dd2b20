package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.InfiniteProgressPanel;

/**
 * The wait panel of the wizards and the photo gallery: InfiniteProgressPanel under the names
 * they call it by.
 */
public class ProgressOverlay extends InfiniteProgressPanel {

    public ProgressOverlay(String text, int barsCount) {
        super(text, barsCount);
    }

    public ProgressOverlay(String text, int barsCount, float shield) {
        super(text, barsCount, shield);
    }

    public void startAnimation() {
        start();
    }

    public void stopAnimation() {
        stop();
    }

    public void dismiss() {
        stop();
    }
}

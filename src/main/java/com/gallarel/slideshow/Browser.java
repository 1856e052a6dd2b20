package com.gallarel.slideshow;

import com.gallarel.platform.UrlLauncher;

/**
 * Opens web addresses in the system's browser (see UrlLauncher.open).
 */
public class Browser extends UrlLauncher {

    public static void openUrl(String url) {
        open(url);
    }
}

package com.gallarel.framework;

/**
 * The desktop of page frames in the main window.
 */
@SuppressWarnings("serial")
public class PageDesktop extends MDIDesktopPane {
}

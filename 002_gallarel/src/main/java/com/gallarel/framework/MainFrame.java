package com.gallarel.framework;

import java.awt.Insets;

/**
 * The main window as the editing controls reach it for the theme's button margin; AppFrame
 * implements it.
 */
public interface MainFrame {

	public Insets getButtonMargin();
}

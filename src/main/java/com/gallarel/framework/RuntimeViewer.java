package com.gallarel.framework;

import com.gallarel.framework.ui.SplashScreen;

import java.awt.Frame;

/**
 * The state of the running viewer: its full-screen frame, its splash screen while it starts, and
 * the runtime panel that shows the project. The frame stays null inside the editor.
 */
public class RuntimeViewer {

	public static Frame frame;

	public static SplashScreen splash;

	public static RuntimeInterface ybi;
}

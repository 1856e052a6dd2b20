package com.gallarel.framework;

import com.gallarel.framework.ui.SplashScreen;
import com.gallarel.renderer.ProjectCanvas;

import javax.swing.JFrame;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * Starts the editor and gives every part of the program its running main window. The window
 * registers itself here when it is built; instance names it.
 */
public class AppContext {

	public static Application instance;

	/** The splash screen while the program starts; it shows the start-up feedback. */
	public static SplashScreen splash;

	/**
	 * Shows a start-up step's message on the splash screen; without one (its picture could not be
	 * shown) the start goes on without messages.
	 */
	public static void splashMessage(String text) {
		if (splash != null)
			splash.setMessage(text);
	}

	/**
	 * Starts the editor: logging, theme and look and feel, the licence check, the splash screen
	 * and then the main window, an instance of the named class (it must have a public no-argument
	 * constructor and be a MainDialog).
	 */
	public static void launch(String mainWindowClass, String[] args) {
		Builder._main(mainWindowClass, null, args);
	}

	/**
	 * Makes the given window the running one.
	 */
	static void register(Application window) {
		instance = window;
	}

	public static Application getInstance() {
		return instance;
	}

	public static JFrame getMainFrame() {
		return instance.getMainFrame();
	}

	public static ProjectCanvas getCanvas() {
		return instance.getCanvas();
	}

	public static UndoManager getUndoManager() {
		return instance.getUndoManager();
	}

	public static UndoableEditSupport getUndoSupport() {
		return instance.getUndoSupport();
	}

	public static ProjectContext getProjectContext() {
		return instance.getProjectContext();
	}

	/**
	 * True when thumbnails are read through the image cache (the UseCache setting).
	 */
	public static boolean getThumbnailMode() {
		return Builder.mainDialog.isCacheEnabled();
	}

	/**
	 * Renders the page on the canvas again.
	 */
	public static void refresh() {
		instance.refresh();
	}

	public static void repaint() {
		instance.repaint();
	}

	/**
	 * Renders the page again and repaints the whole window.
	 */
	public static void repaintAll() {
		instance.refresh();
		instance.repaint();
	}
}

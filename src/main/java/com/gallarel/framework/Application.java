package com.gallarel.framework;

import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.renderer.ProjectCanvas;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * The application's main window as the panels, actions and dialogs reach it. Building one makes
 * it the running instance (here and in AppContext). AppFrame extends it.
 */
@SuppressWarnings("serial")
public abstract class Application extends JFrame {

	/** The running application's main window. */
	public static Application instance;

	public Application(String title) {
		super(title);
		instance = this;
		AppContext.register(this);
	}

	public abstract JFrame getFrame();

	public abstract ProjectCanvas getCanvas();

	public abstract UndoableEditSupport getUndoSupport();

	public abstract UndoManager getUndoManager();

	public abstract JMenu getRecentMenu();

	public abstract JMenu getGroupMenu();

	/**
	 * The open project with its file and dirty flag.
	 */
	public abstract ProjectContext getProjectContext();

	public abstract void setProjectDirty();

	public abstract void setCommandStates();

	public abstract boolean isPreviewOpen();

	public abstract JLabel getStatusArea();

	public abstract PageListInterface getPageTable();

	public JFrame getMainFrame() {
		return this;
	}

	/**
	 * Renders every page thumbnail again.
	 */
	public void refreshPages() {
		getPageTable().repaintAllSlides();
	}

	public Component getMainComponent() {
		return getContentPane();
	}

	public ProjectContext getProject() {
		return getProjectContext();
	}

	public PainterFactory getPainterFactory() {
		return StyleFactory.getInstance();
	}

	/**
	 * Renders the page on the canvas again.
	 */
	public void refresh() {
		if (getCanvas() != null) {
			getCanvas().render();
		}
	}

	/**
	 * The editor always runs with a user at the controls; nothing drives it by script.
	 */
	public boolean isInteractive() {
		return true;
	}

}

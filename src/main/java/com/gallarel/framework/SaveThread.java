package com.gallarel.framework;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.SaveAlbumAction;

/**
 * Saves the open album on its own thread behind the wait message; in shutdown mode it then
 * shuts the program down as ShutdownThread does, ending the process when exitAfter is set.
 */
public class SaveThread extends Thread {

	/** Mode in which the save is followed by the shutdown of the program. */
	public static final int MODE_SHUTDOWN = 0;

	private final Application app;
	private final String message;
	private final boolean exitAfter;
	private int mode = -1;

	/**
	 * @param albumName the name of the album, shown in the thread's name
	 */
	public SaveThread(Application app, String albumName, String message, boolean exitAfter) {
		super("Save " + albumName);
		this.app = app;
		this.message = message;
		this.exitAfter = exitAfter;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void run() {
		MainDialog mainDialog = (MainDialog)app;
		mainDialog.showWaitMessage(true, message, this);
		ActionFactory.getAction(SaveAlbumAction.class).doAction();
		mainDialog.showWaitMessage(false, null, null);
		if (mode == MODE_SHUTDOWN) {
			mainDialog.getCommander().getExitThread(exitAfter).run();
		}
	}
}

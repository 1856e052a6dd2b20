package com.gallarel.framework;

/**
 * Shuts the program down on its own thread: the settings are saved, temporary files removed and
 * the main window hidden (see AppCommander.ExitThread); the process ends when exitAfter is set.
 */
public class ShutdownThread extends Thread {

	private final boolean exitAfter;

	/**
	 * @param session the album session of the window being shut down
	 */
	public ShutdownThread(Object session, boolean exitAfter) {
		super("Shutdown");
		this.exitAfter = exitAfter;
	}

	@Override
	public void run() {
		((MainDialog)AppContext.instance).getCommander().getExitThread(exitAfter).run();
	}
}

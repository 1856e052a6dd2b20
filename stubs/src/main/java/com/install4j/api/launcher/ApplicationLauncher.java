/*
 * Stand-in for the install4j runtime API (com.install4j.api.launcher), not served by Maven
 * Central. Written from what the project's code uses. The helper programs an install4j installer
 * would put beside the application (the updater, the registration helper) are not part of this
 * build, so launching one always fails with an IOException.
 */
package com.install4j.api.launcher;

import java.io.IOException;

public final class ApplicationLauncher {
	private ApplicationLauncher() {
	}

	/**
	 * Told about a launched program.
	 */
	public interface Callback {
		void exited(int exitValue);

		void prepareShutdown();
	}

	/**
	 * @param id the installer's id of the program
	 * @param arguments its arguments, or null
	 * @param blocking whether to wait for it to end
	 * @param callback told about the program, or null
	 * @throws IOException always: no program of that id is installed
	 */
	public static void launchApplication(String id, String[] arguments, boolean blocking, Callback callback)
			throws IOException {
		throw new IOException("No installed application with id " + id);
	}
}

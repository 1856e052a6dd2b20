/*
 * Stand-in for the install4j runtime API (com.install4j.api.launcher), not served by Maven
 * Central. Written from what the project's code uses. Without an install4j launcher no further
 * start requests arrive, so the registered listener is kept and never called.
 */
package com.install4j.api.launcher;

public final class StartupNotification {
	private static Listener listener;

	private StartupNotification() {
	}

	/**
	 * Told when the program is started again while it runs.
	 */
	public interface Listener {
		void startupPerformed(String parameters);
	}

	public static void registerStartupListener(Listener value) {
		listener = value;
	}
}

/*
 * Stand-in for the install4j runtime API (com.install4j.api.windows), not served by Maven
 * Central. Written from what the project's code uses: environment variables of this process.
 */
package com.install4j.api.windows;

public final class WinEnvVars {
	private WinEnvVars() {
	}

	/**
	 * The variable's value, or null when it isn't set.
	 */
	public static String getenv(String name) {
		return System.getenv(name);
	}
}

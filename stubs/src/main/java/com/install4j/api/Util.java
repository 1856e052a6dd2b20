/*
 * Stand-in for the install4j runtime API (com.install4j.api), not served by Maven Central.
 * Written from what the project's code uses: operating system tests made from the os.name and
 * os.version system properties.
 */
package com.install4j.api;

public final class Util {
	private Util() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	public static boolean isMacOS() {
		String name = System.getProperty("os.name", "");
		return name.startsWith("Mac OS") || name.startsWith("Darwin");
	}

	/** Windows XP is Windows version 5.1 (5.2 for its 64-bit edition). */
	public static boolean isWindowsXP() {
		return isWindows() && (version().equals("5.1") || version().equals("5.2"));
	}

	/** Windows Vista is Windows version 6.0. */
	public static boolean isWindowsVista() {
		return isWindows() && version().equals("6.0");
	}

	public static boolean isAtLeastWindowsVista() {
		if (!isWindows()) {
			return false;
		}
		try {
			return Integer.parseInt(version().split("\\.")[0]) >= 6;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String version() {
		return System.getProperty("os.version", "");
	}
}

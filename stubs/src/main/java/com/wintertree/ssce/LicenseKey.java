/*
 * Stand-in for the Wintertree SSCE spell checker library (com.wintertree.ssce), not served by
 * Maven Central. Written from what the project's code uses: the licence key is only kept.
 */
package com.wintertree.ssce;

public final class LicenseKey {
	private static int key;

	private LicenseKey() {
	}

	/**
	 * Keeps the key; the stand-in checks spelling the same with or without one.
	 */
	public static void setKey(int value) {
		key = value;
	}
}
